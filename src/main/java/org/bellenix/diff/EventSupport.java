/*
 * Keeps a lazily created list of text listeners and passes each fired DiffComponentEvent to them
 * in the order they were added.
 */
package org.bellenix.diff;

import java.util.Iterator;
import java.util.LinkedList;

public class EventSupport {
    /**
     * Null until the first addListener; remove and fire then do nothing.
     */
    private LinkedList listeners;

    public EventSupport() {}

    public void addListener(VisibleTextListener l) {
        if (listeners == null)
            listeners = new LinkedList();
        listeners.add(l);
    }

    public void removeListener(VisibleTextListener l) {
        if (listeners == null) return;
        listeners.remove(l);
    }

    public void fireEvent(DiffComponentEvent ev) {
        if (listeners == null) return;
        Iterator li = listeners.iterator();
        while (li.hasNext()) {
            ((VisibleTextListener)li.next()).eventDispatched(ev);
        }
    }
}
