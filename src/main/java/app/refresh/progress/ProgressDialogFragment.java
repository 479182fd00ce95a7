/*
 * Builds an indeterminate progress dialog whose message comes from the "param1" argument.
 */
package app.refresh.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Without arguments, message stays null.
        if (this.getArguments() != null) {

            message = this.getArguments().getString("param1");
            this.getArguments().getString("param2");
        }

        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate mode animates the horizontal bar without tracking a progress value.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        return progressDialog;
    }

}
