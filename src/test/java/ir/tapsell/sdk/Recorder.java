package ir.tapsell.sdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of a host's side that record each call they get as "method arg|arg|...", and what they
 * heard.
 */
public final class Recorder {
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A listener of the host's side that records each call, its line starting with prefix. */
    public <T> T record(Class<T> type, String prefix) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("toString") ? type.getSimpleName()
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
            List<String> values = new ArrayList<>();
            for (Object arg : args)
                values.add(String.valueOf(arg));
            heard.add(prefix + method.getName() + " " + String.join("|", values));
            return null;
        }));
    }

    /** Every recorded call, in the order heard. */
    public List<String> heard() {
        return heard;
    }

    /** The arguments of the first recorded call starting with start, once it is heard. */
    public String[] awaitHeard(String start) {
        String line = SdkTestSupport.awaitLine(heard, start);
        return line.substring(line.indexOf(' ') + 1).split("\\|");
    }
}
