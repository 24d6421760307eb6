package ir.tapsell.sdk;

public class TapsellInjector implements ITapsellInjector, NoProguard {

    public TapsellInjector() {
    }

    @Override
    public TapsellDirectCommunicationService getDirectCommunicationService() {
        // A new TapsellCordova is returned on every call, and all of them share the static
        // listener.
        return new TapsellCordova();
    }
}
