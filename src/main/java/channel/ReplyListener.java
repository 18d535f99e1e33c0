package channel;

/**
 * Takes the Dart side's reply to a key event.
 */
public interface ReplyListener {
    void onKeyEventHandled(Object reply);
}
