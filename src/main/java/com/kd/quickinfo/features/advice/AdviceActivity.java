/*
 * Reads feed rows and an optional reminder row from the local database on a background thread,
 * then shows them as dismissible Bootstrap alert boxes in a WebView. onCreate opens the shared
 * DatabaseHelper, configures the WebView and starts LoadAdviceTask. doInBackground collects the
 * rows and substitutes a single warning row when there is no feed. onPostExecute builds one HTML
 * page from those rows on the UI thread. The helper is closed in onDestroy.
 */
package com.kd.quickinfo.features.advice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.kd.quickinfo.R;

import app.util.DbUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.db.DatabaseHelper;
import app.main.core.features.feed.FeedProcessor;
import app.main.core.features.feed.SiteRow;
import app.knowledge.Reminders;

import java.util.ArrayList;
import java.util.List;

public class AdviceActivity extends AppCompatActivity {

    // attrs
    public DatabaseHelper dbHelper;

    // ui elements
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because LoadAdviceTask reads and writes through the same helper from its
        // background thread.
        dbHelper = new DatabaseHelper(getBaseContext());
        setContentView(R.layout.activity_advice);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // getSupportActionBar returns the toolbar here only because setSupportActionBar was called
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.adviceWebView);
        DbUtils.configureWebView(webView);

        // Started only after webView is assigned, because onPostExecute reads that field to
        // display the result.
        new LoadAdviceTask().execute();
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    public class LoadAdviceTask extends AsyncTask<Object, Void, List<SiteRow>> {

        @Override
        public List<SiteRow> doInBackground(Object[] objects) {
            // build feed table
            FeedProcessor feedProcessor = new FeedProcessor();
            Context context = getBaseContext();
            List<SiteRow> feed = feedProcessor.loadFeedRows(dbHelper.getWritableDatabase());
            // A null feed becomes a one-row list whose siteId and feedOffset are both -1, which
            // onPostExecute renders as a warning box with no number.
            if (feed == null) {
                SiteRow noContentRow = new SiteRow(
                        -1L, context.getString(R.string.no_feed_title),
                        "<p>" + context.getString(R.string.no_feed_message) + "</p>",
                        -1);
                feed = new ArrayList<>();
                feed.add(noContentRow);
            }

            // When a reminder row is built, it is inserted at index 0 so its box is drawn above
            // every feed box.
            SiteRow siteRow = Reminders.INSTANCE.buildReminderTable(getBaseContext(), dbHelper.getReadableDatabase());
            if (siteRow != null) {
                feed.add(0, siteRow);
            }

            return feed;
        }

        @Override
        public void onPostExecute(List<SiteRow> rows) {
            super.onPostExecute(rows);

            // get WebView
            WebView webView = AdviceActivity.this.webView;

            // build html content
            StringBuilder stringBuilder = new StringBuilder()
                    .append("<!DOCTYPE html><html lang=\"en\"><head>")
                    .append("<meta charset=\"utf-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<link href=\"bootstrap-3.3.7/css/bootstrap.min.css\" rel=\"stylesheet\">")
                    .append("</head><body>");

            String formattedFeedNumberString;
            for(SiteRow row : rows) {
                // A siteId of -1 marks the placeholder row, so only that row gets the warning
                // style.
                String boxType = row.siteId != -1L ? "alert-info" : "alert-warning";
                int feedOffset = row.feedOffset;
                // feedOffset is zero-based, so an offset of 4 is shown as "#5"; an offset of -1
                // shows no number.
                formattedFeedNumberString = feedOffset != -1 ? String.format(" <small>#%d</small>", feedOffset + 1) : "";
                // row.content is appended as markup, so it carries its own tags, like the
                // placeholder's <p> wrapper.
                stringBuilder
                        .append("<div class=\"alert " + boxType + "\">")
                        .append("<button type=\"button\" class=\"close\" data-dismiss=\"alert\" aria-label=\"Close\"><span aria-hidden=\"true\">&times;</span></button>")
                        .append("<h5>")
                        .append(row.getHashtagAlias())
                        .append(formattedFeedNumberString)
                        .append("</h5>")
                        .append("<hr/>")
                        .append("<div style=\"font-size:18px\">")
                        .append(row.content)
                        .append("</div>")
                        .append("</div>");
            }

            // The scripts come last, with jQuery before bootstrap.min.js, because Bootstrap's
            // close buttons depend on jQuery.
            stringBuilder
                    .append("<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script>")
                    .append("<script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script>")
                    .append("</body></html>");
            String html = stringBuilder.toString();

            // fill web view
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8",null);
        }
    }
}
