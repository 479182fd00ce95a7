/*
 * Volley error callback for ItemDialogFragment's icon download, which leaves the dialog without an
 * icon.
 */
package app.refresh.dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageErrorListener implements Response.ErrorListener {
    /**
     * The fragment argument is not kept.
     */
    public ImageErrorListener(ItemDialogFragment itemDialogFragment)  {}

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed icon download is ignored
    }
}
