package unnamed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;

/**
 * Lists the cloud locations the modules offer to add; a tap starts adding that one.
 */
public class AddCloudLocationDialog extends AppDialogFragment implements NewConnectionAdapter.ItemClickListener {
    protected NewConnectionAdapter<SmbLocationItem> adapter;

    public static AddCloudLocationDialog newInstance() {
        return new AddCloudLocationDialog();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AppDialogFragment build() {
            return new AddCloudLocationDialog();
        }
    }

    /** The modules shown: those that serve no local network scheme. */
    protected boolean shows(SmbPluginBase module) {
        return !AddLocalLocationDialog.isNetwork(module);
    }

    @Override
    public int getTitleResId() {
        return R.string.add_cloud_location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewConnectionAdapter<>(getActivity(), this);
        for (SmbPluginBase module : FileSystem.modules) {
            if (shows(module)) {
                for (SmbLocationItem item : module.getLocationItems()) {
                    adapter.add(item);
                }
            }
        }
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onItemClick(View view, int position) {
        ((SmbLocationItem) adapter.getItem(position)).onClick((HostActivity) getActivity());
        dismiss();
    }
}
