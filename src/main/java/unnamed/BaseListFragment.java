package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Collection;

/**
 * A screen with a selectable list: selecting rows starts the action mode with the screen's menu,
 * clearing the selection or leaving the action mode ends both.
 */
public abstract class BaseListFragment extends BaseFragment implements ActionMode.Callback {
    /** A list whose rows can be selected. */
    public interface SelectableAdapter {
        Collection<?> getSelectedItems();

        void clearSelection();
    }

    private SelectableAdapter adapter;
    private RecyclerView recyclerView;
    private int actionMenu;
    private ActionMode actionMode;

    /** The count follows the list's data. */
    public void attachAdapter(SelectableAdapter adapter) {
        this.adapter = adapter;
        ((RecyclerView.Adapter<?>) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateItemCount();
            }
        });
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setActionMenu(int menuRes) {
        actionMenu = menuRes;
    }

    public void onSelectionChanged() {
        boolean selecting = !adapter.getSelectedItems().isEmpty();
        if (selecting && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        } else if (!selecting) {
            setActionModeActive(false);
        }
        updateItemCount();
    }

    public void setActionModeActive(boolean active) {
        if (!active && actionMode != null) {
            actionMode.finish();
        }
    }

    public void refreshViews() {
        recyclerView.getAdapter().notifyDataSetChanged();
        updateItemCount();
    }

    /** Shows the number of selected rows in the action mode. */
    protected void updateItemCount() {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
        }
    }

    /** The action mode's item, null while no action mode shows. */
    public MenuItem findMenuItem(int id) {
        return actionMode == null ? null : actionMode.getMenu().findItem(id);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(actionMenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        adapter.clearSelection();
    }
}
