package app.refresh.dialog;

import g.a.b.r;
import g.a.b.v;

/**
 * The constructor argument is ignored, and a failure leaves the dialog without an icon.
 */
public class ImageErrorListener implements r.a {
    public ImageErrorListener(ItemDialogFragment itemDialogFragment)  {}

    @Override
    public void a(v error) {
        // A failed icon download is ignored
    }
}
