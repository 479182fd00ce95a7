package app.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient {
    public final ArticleFragment screen;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Swaps the placeholder image for the web view once the page has loaded.
        screen.imageView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    public LinkWebViewClient(ArticleFragment screen) {
        super();
        this.screen = screen;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation opens in another app, and true keeps this web view from loading it.
        try {
            screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app handles the link: nothing opens, and the page stays.
        }
        return true;
    }
}
