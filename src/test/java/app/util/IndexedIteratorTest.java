/*
 * Checks IndexedIterator through an anonymous subclass backed by an ArrayList. Iteration must
 * visit every element once, even when elements are removed along the way. remove is allowed only
 * once after each next and throws IllegalStateException otherwise.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IndexedIteratorTest {

    private static IndexedIterator<Integer> over(List<Integer> list) {
        // The size is given once at construction and removals go through removeAt, so the iterator
        // must adjust its own count and position after each removal.
        return new IndexedIterator<Integer>(list.size()) {
            @Override
            public Integer elementAt(int index) {
                return list.get(index);
            }

            @Override
            public void removeAt(int index) {
                list.remove(index);
            }
        };
    }

    @Test
    public void iteratesAndRemovesByIndex() {
        List<Integer> list = new ArrayList<>(List.of(1, 2, 4, 5, 6));
        List<Integer> seen = new ArrayList<>();
        IndexedIterator<Integer> iterator = over(list);
        while (iterator.hasNext()) {
            int value = iterator.next();
            seen.add(value);
            // Removing 2 and then 4, which sit side by side, checks that the iterator steps back
            // after a removal instead of skipping the element that shifted into place.
            if (value % 2 == 0) {
                iterator.remove();
            }
        }
        assertEquals(List.of(1, 2, 4, 5, 6), seen);
        assertEquals(List.of(1, 5), list);
    }

    @Test
    public void removeNeedsANextFirst() {
        List<Integer> list = new ArrayList<>(List.of(1, 2));
        IndexedIterator<Integer> iterator = over(list);
        assertThrows(IllegalStateException.class, iterator::remove);
        iterator.next();
        iterator.remove();
        // A second remove without a next in between throws, and the list keeps its one remaining
        // element, 2.
        assertThrows(IllegalStateException.class, iterator::remove);
        assertEquals(List.of(2), list);
    }
}
