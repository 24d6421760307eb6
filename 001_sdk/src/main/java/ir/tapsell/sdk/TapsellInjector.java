package ir.tapsell.sdk;

public class TapsellInjector implements ITapsellInjector, NoProguard {

    /**
     * The sink of the running host: each host bridge registers itself at its setup call.
     */
    private static TapsellDirectCommunicationService registeredService;
    private static TapsellDirectCommunicationService defaultService;

    public TapsellInjector() {
    }

    public static void setDirectCommunicationService(TapsellDirectCommunicationService service) {
        registeredService = service;
    }

    @Override
    public TapsellDirectCommunicationService getDirectCommunicationService() {
        // With no host bridge registered, a plain Android app's listeners are kept and called by
        // the default service, the same one on every call.
        if (registeredService != null)
            return registeredService;
        synchronized (TapsellInjector.class) {
            if (defaultService == null)
                defaultService = new TapsellDirectAdRequestManager();
            return defaultService;
        }
    }
}
