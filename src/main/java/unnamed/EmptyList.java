/*
 * One shared empty list; AbstractList builds iteration, equality and hashing on size and get, so
 * it equals any other empty list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The immutable empty list.
 */
public final class EmptyList extends AbstractList implements RandomAccess {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public final Object get(int index) {
        // Any index, even 0, is out of range.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public final int size() {
        return 0;
    }
}
