/*
 * Shows a delete confirmation dialog whose title and message come from the "param1" and "param2"
 * arguments. Confirming calls onDeleteConfirmed on the hosting activity; cancelling only closes
 * the dialog.
 */
package app.refresh.confirm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.kd.quickinfo.R;

public class DeleteConfirmDialogFragment extends DialogFragment {

    public String title;
    public String message;

    public DeleteConfirmDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Without arguments, title and message keep their current values, which are null on a
        // fresh instance, so both are passed as null.
        if (this.getArguments() != null) {

            this.title = this.getArguments().getString("param1");
            this.message = this.getArguments().getString("param2");
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.QiDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setPositiveButton(R.string.delete, new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelListener());
        return builder.create();
    }

    static class CancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes by itself
        }
    }

    /**
     * Keeps the fragment so the activity is looked up when the button is clicked, not when the
     * dialog is built.
     */
    static class DeleteConfirmListener implements DialogInterface.OnClickListener {

        private final DeleteConfirmDialogFragment owner;

        public DeleteConfirmListener(DeleteConfirmDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The activity is cast without a check, so a host that does not implement
            // DeleteCallbacks throws ClassCastException when Delete is tapped.
            DeleteCallbacks callback = ((DeleteCallbacks) owner.getActivity());
            callback.onDeleteConfirmed();
        }
    }

    /**
     * Implemented by the hosting activity to carry out the deletion once the user confirms.
     */
    public interface DeleteCallbacks {
            void onDeleteConfirmed();
    }
}
