package unnamed;

import io.netty.util.AbstractReferenceCounted;

/**
 * Stand-in for netty's io.netty.util.AbstractReferenceCounted under the names AttributeList overrides:
 * clear is deallocate, finish and setLevel are retain() and retain(int), reset and setValue are touch()
 * and touch(hint). The reference count is netty's.
 */
public abstract class AttributeBase extends AbstractReferenceCounted {
    public abstract void clear();

    public abstract Attribute finish();

    public abstract Attribute setLevel(int increment);

    public abstract Attribute reset();

    public abstract Attribute setValue(Object hint);

    @Override
    protected void deallocate() {
        clear();
    }

    @Override
    public Attribute retain() {
        return finish();
    }

    @Override
    public Attribute retain(int increment) {
        return setLevel(increment);
    }

    @Override
    public Attribute touch() {
        return reset();
    }

    @Override
    public Attribute touch(Object hint) {
        return setValue(hint);
    }
}
