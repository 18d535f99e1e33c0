/*
 * Wraps one token holder; identity equality makes each instance a distinct map key.
 */
package messaging;

/**
 * Keys a token holder.
 */
public final class MessagingKeyHolder {
    public final MessagingTokenHolder holder;

    public MessagingKeyHolder(MessagingTokenHolder holder) {
        this.holder = holder;
    }
}
