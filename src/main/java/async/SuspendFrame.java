package async;

/**
 * The frame of a suspended call: what it resumes into, and the step that goes on when it is
 * resumed with a result.
 */
public abstract class SuspendFrame {
    public final SuspendFrame completion;

    public SuspendFrame(SuspendFrame completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);
}
