package unnamed;

import io.netty.util.internal.ReadOnlyIterator;
import java.util.Iterator;

/** Stand-in for netty's final io.netty.util.internal.ReadOnlyIterator under the name ResourceCache uses. */
public final class EntryIterator implements Iterator {
    private final Iterator iterator;

    public EntryIterator(Iterator iterator) {
        this.iterator = new ReadOnlyIterator(iterator);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
