package app.refresh.confirm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import com.kd.quickinfo.R;

import f.b.k.m;

/**
 * Asks before deleting. param1 is the title and param2 the message; the host hears back only when
 * the delete button is pressed.
 */
public class DeleteConfirmDialogFragment extends f.k.a.c {

    public String title;
    public String message;

    public DeleteConfirmDialogFragment() {

    }

    @Override
    public Dialog f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        if (this.g_4 != null) {

            this.title = this.g_4.getString("param1");
            this.message = this.g_4.getString("param2");
        }


        m.a builder = new m.a(g(), R.style.QiDialog);
        AlertController.b params = builder.a;
        params.f = title;
        params.h = message;
        params.c = android.R.drawable.ic_menu_delete;
        builder.b(R.string.delete, new DeleteConfirmListener(this));
        builder.a(R.string.cancel, new CancelListener());
        return builder.a();
    }

    static class CancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes by itself
        }
    }

    static class DeleteConfirmListener implements DialogInterface.OnClickListener {

        private final DeleteConfirmDialogFragment owner;

        public DeleteConfirmListener(DeleteConfirmDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The host must implement DeleteCallbacks, or this cast throws ClassCastException.
            DeleteCallbacks callback = ((DeleteCallbacks) owner.g());
            callback.onDeleteConfirmed();
        }
    }

    /**
     * Implemented by whatever hosts this dialog; cancelling calls nothing.
     */
    public interface DeleteCallbacks {
            void onDeleteConfirmed();
    }
}
