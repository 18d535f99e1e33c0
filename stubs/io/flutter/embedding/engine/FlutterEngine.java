// Stand-in for the Flutter engine: no Dart runs. It keeps the handler registered on each method
// channel and delivers to it the calls that the Dart side would send, handing back the reply.
package io.flutter.embedding.engine;

import callbacks.ResultCallback;
import channel.CallHandler;
import channel.ChannelCall;
import io.flutter.plugin.platform.l_2;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    public final FlutterJNI flutterJNI = new FlutterJNI();
    public final l_2 platformViews = new l_2();
    private final Map<String, CallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Sends a call from the Dart side on channel; the reply records the answer, which may come later.
     */
    public Reply invokeMethod(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new ChannelCall(method, arguments), reply);
        }
        return reply;
    }

    /**
     * What the Dart side got back for one call.
     */
    public static final class Reply implements ResultCallback {
        public int answers;
        public Object result;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answers++;
            this.result = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answers++;
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
        }

        @Override
        public void notImplemented() {
            answers++;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (answers == 0) {
                return "(no answer yet)";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage + " " + errorDetails : "success " + result;
        }
    }
}
