/*
 * Tells the user an operation failed and offers to retry it by calling start on the failed Future
 * again. The Future itself is not put into the Bundle: newInstance parks it in FutureCache and
 * passes only the returned id, and onCreate looks the id up and then removes it from the
 * arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.futures.Future;

/**
 *
 * Alert to show the user when an operation fails with an unknown exception; it offers a retry
 *
 */
public class UnknownExceptionDialog extends AppDialogFragment {

    private Future<?> future;

    public static UnknownExceptionDialog newInstance(Future<?> future) {
        long cacheId = FutureCache.put(future);

        Bundle args = new Bundle();
        args.putLong("future.cache", cacheId);

        UnknownExceptionDialog f = new UnknownExceptionDialog();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            future = (Future<?>) FutureCache.get(args.getLong("future.cache"));
            // With the key removed, a later onCreate on the same arguments reads getLong's default
            // of 0 instead of this id.
            args.remove("future.cache");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.unknown_exception_occurred);
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                // If no future was found, retry simply closes the dialog.
                if (future != null) {
                    future.start();
                }
                dialogHost.dismiss();
                break;
            case Negative:
                dialogHost.dismiss();
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.retry, R.string.cancel};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "UnknownException";
    }

    @Override
    public int getTitleRes() {
        return R.string.operation_failed;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

}
