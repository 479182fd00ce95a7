package app.refresh.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Shows param1 as the message of a progress dialog that has no cancel handling of its own.
 */
public class ProgressDialogFragment extends f.k.a.c {

    public String message;

    @Override
    public Dialog f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        if (this.g_4 != null) {

            message = this.g_4.getString("param1");
            this.g_4.getString("param2");
        }

        ProgressDialog progressDialog = new ProgressDialog(k());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate, so the horizontal bar animates without needing a progress value.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        return progressDialog;
    }

}
