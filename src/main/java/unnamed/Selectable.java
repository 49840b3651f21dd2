/*
 * Selection contract for lists whose items of type T are identified by keys of type U.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public interface Selectable<U, T> {
    Set<U> getSelectedKeys();
    Collection<T> getSelectedItems();
    T getItem(int position);
    boolean hasSelection();
    U getKey(T item);
    void selectAll();
    void notifyDataSetChanged();
    void clearSelection();
}
