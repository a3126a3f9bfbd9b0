/*
 * Iterates an IndexedMap by position and can remove the last returned entry. It yields keys when
 * kind is 0 and values otherwise.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ElementIterator implements Iterator {
    public boolean canRemove;
    public int index;
    public int kind;
    public IndexedMap source;
    public int size;

    public ElementIterator(int size) {
        this.size = size;
    }

    public ElementIterator(IndexedMap map, int kind) {
        this(map.size);
        this.kind = kind;
        this.source = map;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object element = this.kind != 0 ? this.source.valueAt(this.index) : this.source.keyAt(this.index);
        this.index++;
        this.canRemove = true;
        return element;
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            Errors.illegalState("Call next() before removing an element.");
            return;
        }
        // Steps back to the removed slot and shrinks size, because removeAt shifts later entries
        // down one place; canRemove then blocks a second remove until next() is called again.
        this.index--;
        this.source.removeAt(this.index);
        this.size--;
        this.canRemove = false;
    }
}
