package channel;

import java.util.Map;

/**
 * One method call from the Dart side: the method's name and its arguments, a map or null.
 */
public final class ChannelCall {
    public final Object method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key, or null when there is none or the arguments are no map.
     */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
