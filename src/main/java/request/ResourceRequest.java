package request;

/**
 * Base of a reference to a method of receiver: keeps the owner class, the method's name and
 * signature, and the flags it was made with.
 */
public abstract class ResourceRequest {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;
    public final int options;

    public ResourceRequest(int arity, Object receiver, Class owner, String name, String signature, int flags, int options) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
        this.options = options;
    }
}
