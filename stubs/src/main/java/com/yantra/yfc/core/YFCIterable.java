// Stand-in for the platform's iterator over the child elements of an XML element.
package com.yantra.yfc.core;

import java.util.Iterator;
import java.util.List;

public class YFCIterable<T> implements Iterator<T> {

    private final Iterator<T> items;

    // Iterates a snapshot, so callers may remove the children they are walking.
    public YFCIterable(List<T> items) {
        this.items = items.iterator();
    }

    public boolean hasNext() {
        return items.hasNext();
    }

    public T next() {
        return items.next();
    }
}
