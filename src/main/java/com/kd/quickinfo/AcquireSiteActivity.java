/*
 * Lets the user add a site by typing its name or sharing a link. The input is reduced to a bare
 * host, checked against stored sites, then looked up through the public WordPress.com REST API
 * with Volley. The ItemInfoDialogFragment callback onItemGet fetches the site's posts, and
 * SavePostsTask stores them off the main thread, notifies the site's feeds, updates reminders and
 * opens SiteActivity. AppStoreLoadTask fills the form with rows of app entries when the screen is
 * created. Every request carries the "ForVolley" tag, and requestQueue is shared across them, so
 * onStop can cancel them all at once.
 */
package com.kd.quickinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import app.EditorActionListener;
import app.SiteErrorListener;
import app.SiteResponseListener;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.main.core.features.feed.FeedProcessor;
import app.main.core.features.feed.SiteRow;
import app.stripes.AppEntry;
import app.stripes.Stripe;
import app.stripes.StripeRepository;
import app.knowledge.PostUtils;
import app.knowledge.Reminders;
import app.model.Post;
import app.model.Site;
import app.refresh.dialog.ItemInfoDialogFragment;
import app.util.JsonParser;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquireSiteActivity extends AppCompatActivity implements ItemInfoDialogFragment.ItemCallbacks {
    public EditText emailField;
    public View progressView;
    public View loginFormView;
    /**
     * Created lazily by the first request and reused by later ones; it stays null until then,
     * which onStop and getRequestQueue must allow for.
     */
    public RequestQueue requestQueue;
    /**
     * Opened in onCreate and closed in onDestroy; background tasks reach it through getDbHelper.
     */
    public DatabaseHelper dbHelper;

    /**
     * The snackbar is anchored to the form view, so it shows even while the spinner covers the
     * form.
     */
    public static void showMessage(AcquireSiteActivity context, String message) {
        Snackbar.make(context.loginFormView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * These static forwarders give code that holds only the activity reference access to its
     * members and actions.
     */
    public static void submitSite(AcquireSiteActivity context) {
        context.validateAndAddSite();
    }

    public static void setProgressVisible(AcquireSiteActivity context, boolean visible) {
        context.setProgressVisible(visible);
    }

    public static View getLoginFormView(AcquireSiteActivity context) {
        return context.loginFormView;
    }

    public static DatabaseHelper getDbHelper(AcquireSiteActivity context) {
        return context.dbHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before AppStoreLoadTask starts, because that task's doInBackground reads through
        // it.
        dbHelper = new DatabaseHelper(getBaseContext());

        setContentView(R.layout.activity_acquire_site);

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
        emailField = findViewById(R.id.email);

        // Runs only after the views are found, since onPreExecute calls setProgressVisible, which
        // needs loginFormView and progressView.
        new AppStoreLoadTask().execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button signInButton = findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSite(AcquireSiteActivity.this);
            }
        });
        emailField.setOnEditorActionListener(new EditorActionListener(this));

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text ACTION_SEND intents prefill the field; other launches leave it empty and
        // wait for the button or editor action.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    // A shared link may wrap the site address in its "url" parameter
                    Uri uri = Uri.parse(sharedText);
                    String urlParameter = uri.getQueryParameter("url");
                    Uri siteUri = Uri.parse(urlParameter == null ? sharedText : urlParameter);
                    String siteHost = siteUri.getHost();
                    final String site = siteHost != null ? siteHost.replace(".wordpress.com", "") : null;
                    emailField.setText(site != null ? site : sharedText);
                }
                // Called even when no text was shared, in which case the empty field gets the
                // required-field error.
                validateAndAddSite();
            }
        }
    }

    /**
     * Validates the field, then either marks it with an error or starts the site lookup; a lookup
     * success or failure is handled by SiteResponseListener or SiteErrorListener.
     */
    public final void validateAndAddSite() {
        // Reset errors.
        emailField.setError(null);

        String email = emailField.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // A shared link may wrap the site address in its "url" parameter
        Uri uri = Uri.parse(email);
        String urlParameter = uri.getQueryParameter("url");
        Uri siteUri = Uri.parse(urlParameter == null ? email : urlParameter);
        String siteHost = siteUri.getHost();
        String site = siteHost != null ? siteHost.replace(".wordpress.com", "") : null;
        // The same reduction as in onCreate is repeated here, so text typed by hand is also
        // normalized: "foo.wordpress.com/x" typed without a scheme has no host and is kept whole.
        if (site != null) email = site;

        // Check for a valid site, if the user entered one.
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else {
            // The duplicate key strips spaces, then goes through PostUtils.blogHost and
            // JsonParser.normalizeHost; a stored site counts as a duplicate only if its hashtag
            // column equals this exact value.
            final String hashTag = JsonParser.normalizeHost(PostUtils.blogHost(email.replace(" ", "")));
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Site[] existingSites = DbQueries.querySites(DbUtils.whereEquals("hashtag", hashTag), db);
            // A null result means no stored site has this hashtag. Otherwise the first match's
            // alias is shown in the error.
            Site existingSite = existingSites == null ? null : existingSites[0];
            if (existingSite!=null) {
                emailField.setError(getString(R.string.error_site_already_exists, existingSite.alias));
                focusView = emailField;
                cancel = true;
            }
        }

        // cancel is only set together with focusView, so focusView is non-null in this branch.
        if (cancel) {
            // There was an error; don't request the site and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and request the site's details.
            setProgressVisible(true);
            final String siteName = email.trim();
            // "$site" is replaced with the blog host of the trimmed name; the query asks only for
            // ID, name, description, icon and URL, with %2C being the URL-encoded comma.
            final String url = "https://public-api.wordpress.com/rest/v1.1/sites/$site?fields=ID%2Cname%2Cdescription%2Cicon%2CURL"
                    .replace("$site", PostUtils.blogHost(siteName.replace(" ", "")));

            // The response listener receives the typed site name; both listeners receive this
            // activity.
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SiteResponseListener(this, siteName), new SiteErrorListener(this));

            if (requestQueue == null) {
                requestQueue = DbUtils.newRequestQueue(this);
            }
            // The tag is what lets onStop cancel this request together with the others.
            request.setTag("ForVolley");
            requestQueue.add(request);
        }
    }

    /**
     * When show is true, the form is hidden at once and fades to alpha 0 while the spinner is made
     * visible and fades to alpha 1; false does the reverse. Each view's end listener sets its
     * final visibility again. Because setListener replaces the earlier listener on the same
     * animator, the most recent call decides that final state.
     */
    public final void setProgressVisible(final boolean show) {
        // Fade the site form and the progress spinner into each other.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        loginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Part of ItemInfoDialogFragment.ItemCallbacks; returns null if no request has been made yet.
     */
    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void onItemGet(final Site site) {
        setProgressVisible(true);
        final String url = "https://public-api.wordpress.com/rest/v1.1/sites/$site/posts/?fields=ID%2Csite_ID%2Cdate%2Cmodified%2Ctitle%2Ccontent%2Ctype%2CURL&order_by=modified&type=any&number=100"
                .replace("$site", PostUtils.blogHost(site.domain));

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A site reporting zero posts hides the spinner and shows a message;
                            // nothing is stored and the activity stays open.
                            if (response.getInt("found") == 0) {
                                setProgressVisible(AcquireSiteActivity.this, false);
                                Snackbar.make(loginFormView, R.string.empty_site, Snackbar.LENGTH_LONG).show();
                                return;
                            } else {
                                // Parsing runs on the main thread in the listener; only the
                                // database work is moved to SavePostsTask.
                                ArrayList<Post> posts = JsonParser.parsePosts(response);
                                new SavePostsTask(site, posts).execute((Void) null);
                            }
                        } catch (JSONException e) {
                            setProgressVisible(AcquireSiteActivity.this, false);
                            showMessage(AcquireSiteActivity.this, getString(R.string.json_exception) + " " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressVisible(AcquireSiteActivity.this, false);
                showMessage(AcquireSiteActivity.this, JsonParser.errorMessage(AcquireSiteActivity.this, error));
            }
        });

        if (requestQueue == null) {
            requestQueue = DbUtils.newRequestQueue(this);
        }
        request.setTag("ForVolley");
        requestQueue.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no response, so no listener touches the views after
        // the activity stops; the form comes back in place of their spinner.
        if (requestQueue != null) {
            requestQueue.cancelAll("ForVolley");
            setProgressVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // The helper is closed here; tasks still running would reach it through getDbHelper.
        dbHelper.close();

        super.onDestroy();
    }

    /**
     * Writes a fetched site and its posts in doInBackground, then navigates to the stored site in
     * onPostExecute.
     */
    public class SavePostsTask extends AsyncTask<Void, Void, Boolean> {
        public final ArrayList<Post> posts;
        public Site site;

        public SavePostsTask(Site site, ArrayList<Post> posts) {
            this.site = site;
            this.posts = posts;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            SQLiteDatabase db = getDbHelper(AcquireSiteActivity.this).getWritableDatabase();
            // Posts are attached to the site before it is inserted; a site without an icon also
            // has its iconUrl cleared, so the stored row carries neither.
            DbUtils.attachPosts(site, posts);
            if (site.icon == null) {
                site.iconUrl = null;
            }
            // If inserting the site violates a table constraint, no posts, feeds or reminders are
            // written, yet true is returned and onPostExecute still opens the site.
            try {
                DbQueries.insertSite(site, db);
            } catch (SQLiteConstraintException e) {
                return true;
            }
            // Posts are prepared before their bulk insert.
            DbUtils.preparePosts(posts);
            DbQueries.insertPosts(posts, db);

            long siteId = site.siteId;
            Context context = AcquireSiteActivity.this.getBaseContext();
            ArrayList<Post> feedPosts = new ArrayList<>();
            for (Post post : posts) {
                // Feed posts are the ones titled "feed", ignoring case.
                if ("feed".equalsIgnoreCase(post.title)) {
                    feedPosts.add(post);
                }
            }
            // Update the feeds of this site when it brought feed posts
            if (!feedPosts.isEmpty()) {
                // All feed rows are loaded and filtered to this site's siteId; notifications are
                // sent only after filtering is complete.
                Iterable<SiteRow> feeds = new FeedProcessor().loadFeedRows(db);
                ArrayList<SiteRow> siteFeeds = new ArrayList<>();
                for (SiteRow feed : feeds) {
                    if (feed.siteId == siteId) {
                        siteFeeds.add(feed);
                    }
                }
                for (SiteRow feed : siteFeeds) {
                    DbUtils.sendFeedNotification(context, feed, db);
                }
            }

            // Reminders are recomputed from every post of this fetch, not just the feed posts.
            Reminders.INSTANCE.updateReminders(posts, AcquireSiteActivity.this.getBaseContext(), db);
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            setProgressVisible(AcquireSiteActivity.this, false);
            finish();

            Intent intent = new Intent(AcquireSiteActivity.this, SiteActivity.class);
            intent.putExtra("siteExternalId", site.siteId);
            startActivity(intent);

        }
    }

    /**
     * Loads stripes in the background and builds one horizontally scrolling row of app boxes per
     * stripe, with the spinner shown while it runs.
     */
    public class AppStoreLoadTask extends AsyncTask<Void, Void, List<Stripe>> {
        @Override
        public List<Stripe> doInBackground(Void... params) {
            return StripeRepository.loadStripes(getDbHelper(AcquireSiteActivity.this).getReadableDatabase());
        }

        @Override
        public void onPostExecute(List<Stripe> stripes) {
            super.onPostExecute(stripes);

            ViewGroup appRows = findViewById(R.id.email_login_form);

            final Context context = AcquireSiteActivity.this.getBaseContext();
            final EditText emailField = AcquireSiteActivity.this.emailField;
            final Button signInButton = AcquireSiteActivity.this.findViewById(R.id.email_sign_in_button);

            LayoutInflater inflater = getLayoutInflater();
            View loginFormView = AcquireSiteActivity.getLoginFormView(AcquireSiteActivity.this);

            List<HorizontalScrollView> rows = new ArrayList<>();

            // Two listeners are shared by all boxes: entries that already exist use
            // onExistingAppClick, and the others use onNewAppClick, which receives the email field
            // and the sign-in button.
            View.OnClickListener onClickExists =  (view) ->  DbUtils.onExistingAppClick(loginFormView, context, view);
            View.OnClickListener onClickNotExist =  (view) ->  DbUtils.onNewAppClick(emailField, signInButton, view);

            for (Stripe stripe : stripes) {
                HorizontalScrollView scrollView = new HorizontalScrollView(context);
                LinearLayout linearLayout = new LinearLayout(context);
                scrollView.setHorizontalScrollBarEnabled(false);
                scrollView.addView(linearLayout);
                for (AppEntry entry : stripe.getAppEntries()) {
                    View.OnClickListener onClick = entry.exists ? onClickExists : onClickNotExist;
                    // The box is inflated without a parent, so it takes its layout parameters from
                    // the LinearLayout it is added to.
                    View appBox = inflater.inflate(R.layout.app_store_item, null);
                    appBox.setOnClickListener(onClick);
                    // Existing entries get a light gray background in addition to their different
                    // click handler.
                    if (entry.exists) {
                        appBox.findViewById(R.id.app_box).setBackgroundColor(Color.LTGRAY);
                    }
                    int color = stripe.color;
                    TextView textView = appBox.findViewById(R.id.app_name);
                    textView.setText(StripeRepository.displayName(entry));
                    // The name text takes the stripe's color, so every box in a row shares one
                    // color.
                    textView.setTextColor(color);
                    textView = appBox.findViewById(R.id.app_summary);
                    textView.setText(entry.summary);
                    linearLayout.addView(appBox);
                }
                rows.add(scrollView);
            }
            // Rows are collected first and attached to the form container only after all of them
            // are built.
            for (HorizontalScrollView row : rows) {
                appRows.addView(row);
            }

            // Hides the spinner that onPreExecute showed.
            setProgressVisible(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            setProgressVisible(AcquireSiteActivity.this, true);
        }
    }

}
