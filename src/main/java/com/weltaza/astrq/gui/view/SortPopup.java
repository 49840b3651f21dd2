package com.weltaza.astrq.gui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaza.astrq.R;

/**
 * A drop-down list of sort orders; picking one tells the listener.
 */
public class SortPopup extends PopupWindow {
    public enum SortType {
        SIZE_STORAGE_MANAGER(R.string.sort_size), LAST_MODIFIED(R.string.sort_last_modified), FILES(R.string.sort_files);

        final int titleRes;

        SortType(int titleRes) {
            this.titleRes = titleRes;
        }

        public String getKey() {
            return name();
        }
    }

    public interface SortListener {
        void onSortChanged(SortType sort);
    }

    private final SortType[] options;
    private SortListener listener;

    public SortPopup(Context context, SortType... options) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.options = options;
        LinearLayout list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (final SortType option : options) {
            TextView item = new TextView(context);
            item.setText(option.titleRes);
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onSortChanged(option);
                    }
                }
            });
            list.addView(item);
        }
    }

    public void setSortListener(SortListener listener) {
        this.listener = listener;
    }

    /** The offered option with this key, else the first one. */
    public SortType select(String key) {
        for (SortType option : options) {
            if (option.getKey().equals(key)) {
                return option;
            }
        }
        return options[0];
    }
}
