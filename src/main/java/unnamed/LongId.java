package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An id held as a long. The no-arg constructor gives an id unique in this process; the decimal
 * string of toIdString reads back through the String constructor.
 */
public class LongId {
    private static final AtomicLong next = new AtomicLong(System.currentTimeMillis());

    public final long id;

    public LongId() {
        this(next.incrementAndGet());
    }

    public LongId(long id) {
        this.id = id;
    }

    public LongId(String id) {
        this(Long.parseLong(id));
    }

    public String toIdString() {
        return Long.toString(id);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((LongId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return toIdString();
    }
}
