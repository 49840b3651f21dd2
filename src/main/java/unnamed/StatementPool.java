package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of objects made by createObject; each is held in an Entry.
 */
public abstract class StatementPool {
    protected final List<Entry> objects = new ArrayList<>();

    protected abstract Object createObject();

    public static final class Entry {
        Object object;
    }
}
