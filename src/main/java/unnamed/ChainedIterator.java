/*
 * Walks two iterators in sequence, yielding all of the first's elements and then all of the
 * second's, with remove forwarded to whichever one served the latest element. Only current moves,
 * switching once from first to second, whether hasNext or next is the call that finds the first
 * exhausted.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChainedIterator implements Iterator {

    private final Iterator first;

    private final Iterator second;

    private Iterator current;

    private Iterator last;

    public ChainedIterator(Iterator i1, Iterator i2) {
        if (i1 == null)
            throw new NullPointerException("i1");
        if (i2 == null)
            throw new NullPointerException("i2");

        this.first = i1;
        this.second = i2;
        this.current = i1;
        this.last = i1;
    }

    @Override
    public boolean hasNext() {
        while (!this.current.hasNext()) {
            if (this.current == first)
                this.current = second;
            else
                return false;
        }
        return true;
    }

    @Override
    public Object next() {
        while (true) {
            try {
                // Set before calling next so that remove reaches the iterator that served this
                // element.
                this.last = this.current;
                return this.current.next();
            } catch (NoSuchElementException nsee) {
                if (this.current == first)
                    this.current = second;
                else throw nsee;
            }
        }
    }

    @Override
    public void remove() {
        this.last.remove();
    }
}
