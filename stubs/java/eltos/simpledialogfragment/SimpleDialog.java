package eltos.simpledialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for SimpleDialogFragment's base dialog, which no registry serves: a support
 * DialogFragment with a title that hands its result to the host activity.
 */
public class SimpleDialog extends DialogFragment {
    private static final String TITLE = "title";

    public interface OnDialogResultListener {
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;

        boolean onResult(String dialogTag, int which, Bundle extras);

        void onDialogDismissed(int which);
    }

    /** Sets the title. */
    public SimpleDialog title(String title) {
        if (getArguments() == null) setArguments(new Bundle());
        getArguments().putString(TITLE, title);
        return this;
    }

    /** Whether Back or a touch outside may close the dialog. */
    public SimpleDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    protected String getTitle() {
        return getArguments() == null ? null : getArguments().getString(TITLE);
    }

    /** Hands the result to the host activity under this dialog's tag, then closes. */
    protected void deliver(int which, Bundle extras) {
        // Only the activity is asked here, while the library also tries the target and parent
        // fragments.
        if (getActivity() instanceof OnDialogResultListener) {
            ((OnDialogResultListener) getActivity()).onResult(getTag(), which, extras);
        }
        dismiss();
    }
}
