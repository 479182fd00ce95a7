/*
 * Receives the downloaded site icon, stores it on the Site and shows it as the icon of
 * ItemDialogFragment's alert dialog.
 */
package app.refresh.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import app.model.Site;

public class ImageLoadListener implements Response.Listener<Bitmap> {
    public final ItemDialogFragment owner;
    public final Site item;

    public ImageLoadListener(ItemDialogFragment owner, Site item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResponse(Bitmap response) {

        item.icon = response;

        // The cast holds because ItemDialogFragment.onCreateDialog builds an AlertDialog;
        // owner.context is the one saved in onAttach.
        AlertDialog d = (AlertDialog) owner.getDialog();
        d.setIcon(new BitmapDrawable(owner.context.getResources(), response));
    }
}
