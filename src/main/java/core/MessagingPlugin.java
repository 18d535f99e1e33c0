package core;

/**
 * The messaging plug-in on whose behalf a task result is forwarded.
 */
public interface MessagingPlugin {
}
