/*
 * Shows the HTML passed in the "HTML" extra as a full-screen, swipeable Bootstrap carousel of its
 * images. onCreate strips fixed pixel widths, makes images responsive and pairs each image with
 * the next caption found by the ContentChecker patterns. It then builds the carousel markup and
 * loads it with the asset folder as base URL. onResume enters fullscreen and onDestroy blanks the
 * WebView.
 */
package com.kd.quickinfo.ui.magicview;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.kd.quickinfo.R;

import app.util.DbUtils;

import app.ui.html.ContentChecker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class JavascriptEnabledTempViewActivity extends AppCompatActivity {

    /**
     * UI elements
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_javascript_enabled_temp_view);

        // The extra must be present, because html is used below without a null check.
        String html = getIntent().getStringExtra("HTML");

        webView = findViewById(R.id.jsWebView);
        DbUtils.configureWebView(webView);

        // The first regex removes attributes like style="width: 300px" (at least one space is
        // required after the colon). The second adds class img-responsive to every img tag, so the
        // image matches include that class.
        String updatedHtml = html.replaceAll("style=\"width:\\s+\\d+px\"", "").replaceAll("<\\s*img\\s+", "<img class=\"img-responsive\" ");

        // collect the images and where each one ends
        Matcher imageMatcher = ContentChecker.IMAGE_PATTERN.matcher(updatedHtml);
        List<ContentChecker.ImageEntry> images = new ArrayList<>();
        while (imageMatcher.find()) {
            ContentChecker.ImageEntry image = new ContentChecker.ImageEntry();
            image.html = imageMatcher.group();
            // The end offset is where the caption search for this image begins.
            image.end = imageMatcher.end();
            images.add(image);
        }

        // an image takes the first caption after it; a caption found twice stays with the later image only
        Matcher captionMatcher = ContentChecker.CAPTION_PATTERN.matcher(updatedHtml);
        int previousCaptionStart = -1;
        ContentChecker.ImageEntry previousImage = null;
        for (ContentChecker.ImageEntry image : images) {
            // find(int) resets the matcher and searches from that index. Once an image has no
            // caption after it, the loop stops and every later image keeps a null caption.
            if (!captionMatcher.find(image.end)) {
                break;
            }
            image.caption = captionMatcher.group(1);
            int captionStart = captionMatcher.start();
            // With two images followed by one caption, both searches find the same start, so the
            // first image's caption is cleared. previousImage is set here, because no match can
            // start at -1.
            if (captionStart == previousCaptionStart) {
                previousImage.caption = null;
            }
            previousImage = image;
            previousCaptionStart = captionStart;
        }

        // build the bootstrap carousel
        int size = images.size();
        // Only an initial capacity; the builder grows if the markup is longer.
        StringBuilder carousel = new StringBuilder(size * 131 + 725);
        // The id "myC" must match the indicators' data-target and the swipe script below.
        carousel.append(String.format("<div id=\"%s\" class=\"carousel slide\" data-ride=\"carousel\">", "myC"));
        carousel.append("<ol class=\"carousel-indicators\">");
        // Only index 0 gets the active class, here and for the items below, so the carousel opens
        // on the first image.
        for (int index = 0; index < size; index++) {
            carousel.append(String.format(Locale.US, "<li data-target=\"#%s\" data-slide-to=\"%d\"%s></li>", "myC",
                    index, index == 0 ? " class=\"active\"" : ""));
        }
        carousel.append("</ol>");
        carousel.append("<div class=\"carousel-inner\" role=\"listbox\">");
        int itemIndex = 0;
        for (ContentChecker.ImageEntry image : images) {
            carousel.append(itemIndex == 0 ? "<div class=\"item active\">" : "<div class=\"item\">");
            carousel.append(image.html);
            String caption = image.caption;
            if (caption != null) {
                // The caption text is inserted as markup inside the h4.
                carousel.append(String.format("<div class=\"carousel-caption\"><h4>%s</h4></div>", caption));
            }
            carousel.append("</div>");
            itemIndex++;
        }

        String bootstrapCarouselHtml = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><link href=\"bootstrap-3.3.7/css/bootstrap.min.css\" rel=\"stylesheet\"></head><body>"
                + carousel.append("</div>").append(ContentChecker.CAROUSEL_CONTROLS).append("</div>").toString()
                + "<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script><script src=\"bootstrap-3.3.7/lib/jquery.mobile.custom.min.js\"></script><script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script><script>$(document).ready(function() {$(\"#myC\").swiperight(function() {$(this).carousel('prev');});$(\"#myC\").swipeleft(function() {$(this).carousel('next');});});</script></body></html>";

        // Every img-responsive also gets center-block. The asset base URL lets the bundled jQuery,
        // jQuery Mobile swipe events and Bootstrap scripts load.
        webView.loadDataWithBaseURL("file:///android_asset/", bootstrapCarouselHtml.replaceAll("img-responsive", "img-responsive center-block"), "text/html", "utf-8",null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation.
        enterFullscreen();
    }

    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading about:blank empties the page, so its scripts stop once the activity is
        // destroyed.
        webView.loadUrl("about:blank");
    }
}
