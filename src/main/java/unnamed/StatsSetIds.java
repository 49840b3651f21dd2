package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StatsSetIds implements Serializable {

    /**
     * Builds a new mutable list of 0 to 4 on each call, so callers may change it without affecting
     * others.
     */
    public static List<Integer> getAllSetIds() {
        List<Integer> idList = new ArrayList<>();
        Collections.addAll(idList, 0, 1, 2, 3, 4);
        return  idList;
    }
}
