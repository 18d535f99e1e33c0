package channel;

import callbacks.ResultCallback;

/**
 * Answers the method calls that arrive on a method channel.
 */
public interface CallHandler {
    void onMethodCall(ChannelCall call, ResultCallback result);
}
