package com.weltaza.astrq.gui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaza.astrq.R;

/**
 * A drop-down list of sort orders (the storage manager's SortTypes or the app manager's
 * SortOptions); picking one tells the listener.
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

    public enum SortOption {
        LAST_USED(R.string.sort_last_used), NAME(R.string.sort_name), SIZE_APP_MANAGER(R.string.sort_size);

        final int titleRes;

        SortOption(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    public interface SortListener {
        void onSortChanged(SortType sort);
    }

    public interface SortChangeListener {
        void onSortChanged(SortOption sort);
    }

    private SortType[] types;
    private SortOption[] options;
    private SortListener listener;
    private SortChangeListener changeListener;

    public SortPopup(Context context, final SortType... types) {
        this(context);
        this.types = types;
        for (final SortType type : types) {
            addItem(context, type.titleRes, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSortChanged(type);
                    }
                }
            });
        }
    }

    public SortPopup(Context context, final SortOption... options) {
        this(context);
        this.options = options;
        for (final SortOption option : options) {
            addItem(context, option.titleRes, new Runnable() {
                @Override
                public void run() {
                    if (changeListener != null) {
                        changeListener.onSortChanged(option);
                    }
                }
            });
        }
    }

    private SortPopup(Context context) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((LinearLayout) getContentView()).setOrientation(LinearLayout.VERTICAL);
        getContentView().setBackgroundColor(0xFFFFFFFF);
    }

    private void addItem(Context context, int titleRes, final Runnable onPick) {
        TextView item = new TextView(context);
        item.setText(titleRes);
        item.setTag(titleRes);
        item.setPadding(32, 24, 32, 24);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPick.run();
            }
        });
        ((LinearLayout) getContentView()).addView(item);
    }

    public void setSortListener(SortListener listener) {
        this.listener = listener;
    }

    public void setSortChangeListener(SortChangeListener listener) {
        this.changeListener = listener;
    }

    /** The offered type with this key, else the first one. */
    public SortType select(String key) {
        for (SortType type : types) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return types[0];
    }

    /** The offered option with this title, else the first one. */
    public SortOption fromTitleRes(int titleRes) {
        for (SortOption option : options) {
            if (option.titleRes == titleRes) {
                return option;
            }
        }
        return options[0];
    }

    public void setOptionVisibility(int titleRes, int visibility) {
        getContentView().findViewWithTag(titleRes).setVisibility(visibility);
    }
}
