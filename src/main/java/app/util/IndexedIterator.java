package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Convenience abstract class for creating iterators that support remove(). You will need
// a count of the elements, a getter by index, and a remover by index.
public abstract class IndexedIterator<T> implements Iterator<T>, kotlin.jvm.internal.markers.KMutableIterator {

    /**
     * Position of the next element to return; remove() moves it back by one.
     */
    public int index;
    public int size;
    public boolean canRemove;

    public IndexedIterator(int size) {
        this.size = size;
    }

    public abstract T elementAt(int index);

    public abstract void removeAt(int index);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T element = elementAt(index);
        this.index += 1;
        this.canRemove = true;
        return element;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // Step back so the element that moved into the removed slot is returned by the following
        // next().
        removeAt(--this.index);
        this.size -= 1;
        // Cleared so a second remove() without a next() in between throws.
        this.canRemove = false;
    }
}
