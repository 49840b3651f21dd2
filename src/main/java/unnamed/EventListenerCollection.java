/*
 * ArrayList of listeners whose add and remove helpers reject null with IllegalArgumentException,
 * match entries by equals and log each outcome. Both helpers hold the list's own monitor while
 * they scan and change it. The inherited ArrayList methods take no lock.
 */
package unnamed;

import java.util.ArrayList;

public final class EventListenerCollection<T> extends ArrayList<T> {
    public final void addListener(T listener) {
        checkNotNull(listener);
        synchronized (this) {
            boolean exists = false;
            for (T existing : this) {
                // Equality rather than identity decides duplicates, so an equal but distinct
                // listener is not added a second time.
                if (existing.equals(listener)) {
                    exists = true;
                    Logger2.warn("EventListenerCollection", "Same listener has already been registered.");
                    break;
                }
            }

            if (!exists) {
                add(listener);
                Logger2.i("EventListenerCollection", "Added listener: " + listener);
            }
        }
    }

    public final void removeListener(T listener) {
        checkNotNull(listener);

        synchronized (this) {
            // -1 means not found; the scan stops at the first equal entry, so at most one copy is
            // removed per call.
            int index = -1;
            int count = 0;

            for (T existing : this) {
                if (existing.equals(listener)) {
                    index = count;
                    break;
                }
                count++;
            }

            if (index >= 0) {
                // Removes by position through remove(int), using the index found under the same
                // lock so that it is still valid.
                remove(index);
                Logger2.i("EventListenerCollection", "Removed listener: " + listener);
                return;
            }

            Logger2.warn("EventListenerCollection", "Could not find the registered listener: " + listener);
        }
    }

    private static void checkNotNull(Object value) {
        if (value == null) {
            // The message always ends in "null", since this branch is only reached when value is
            // null.
            throw new IllegalArgumentException("Invalid listener: " + null);
        }
    }
}
