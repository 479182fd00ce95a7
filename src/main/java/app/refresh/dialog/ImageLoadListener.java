package app.refresh.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import f.b.k.m;

import g.a.b.r;

import app.model.Site;

/**
 * Puts the downloaded icon both on the Site and into the shown dialog.
 */
public class ImageLoadListener implements r.b<Bitmap> {
    public final ItemDialogFragment owner;
    public final Site item;

    public ImageLoadListener(ItemDialogFragment owner, Site item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void a(Bitmap response) {

        // item is the same object ItemGetListener holds, so the bitmap travels with it when Get is
        // pressed.
        item.icon = response;

        m d = (m) owner.J();
        d.d.a(new BitmapDrawable(owner.context.getResources(), response));
    }
}
