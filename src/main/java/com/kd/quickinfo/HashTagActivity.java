/*
 * Shows the stored sites from a raw query that joins each site with its image and leaves out the
 * row whose _id is 139625870. SiteCursorAdapter and SiteViewBinder bind each row, and each row's
 * button posts a preview notification. onCreate also registers the notification channel on Android
 * O and later. It starts background tasks that count sites for a one-time hint, check the excluded
 * row to decide on a reload, and gather aliases into share text. The loader is restarted and the
 * count re-run on every resume, so sites added elsewhere show up on return.
 */
package com.kd.quickinfo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.features.advice.AdviceActivity;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.main.core.features.player.NotificationHelper;
import app.main.core.features.player.SeekControl;
import app.model.Site;
import app.refresh.RefreshManager;

import app.util.DbUtils;

import java.util.Locale;

/**
 * Lists stored sites through a CursorLoader. Sites are refreshed by swipe or menu, and when
 * SiteCheckTask finds an updateChecked mismatch.
 */
public class HashTagActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String[] SITE_PROJECTION = {
            "_id",
            "hashtagAlias",
    };

    /**
     * Receives cursors from the loader callbacks; it starts with no cursor.
     */
    public SimpleCursorAdapter siteAdapter;
    public ListView siteListView;
    public DatabaseHelper dbHelper;

    /**
     * Shows the swipe spinner itself, because this path is not started by a swipe gesture, then
     * runs RefreshManager's LoadItemsTask.
     */
    public final void refreshSites() {
        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.hashTagSwiperefresh);
        mSwipeRefreshLayout.setRefreshing(true);
        RefreshManager sr = new RefreshManager(HashTagActivity.this, dbHelper);
        sr.new LoadItemsTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setColorFilter(Color.WHITE);
        fab.setOnClickListener(view -> startActivity(new Intent(HashTagActivity.this,
                AcquireSiteActivity.class)));

        // Created before the loader starts and before any task, since all of them read through it.
        dbHelper = new DatabaseHelper(this);
        DbUtils.initialize(getBaseContext());

        siteListView = findViewById(R.id.hashTagsListView);
        siteListView.setEmptyView(findViewById(R.id.empty));

        // Columns map to views by position; the fifth, "image", goes to an ImageView that
        // SiteViewBinder handles.
        String[] mAccountsColumns = {"hashtagAlias", "name",
                "posts_inserted", "posts_updated", "image"};
        int[] mAccountsViews = new int[]{R.id.siteListItemTitleTextView,
                R.id.siteListItemNameTextView, R.id.siteListItemNewPostsCount, R.id.siteListItemUpdatedPostsCount, R.id.siteListItemImageView};

        siteAdapter = new SiteCursorAdapter(this, R.layout.site_list_item, null, mAccountsColumns, mAccountsViews, 0);
        siteAdapter.setViewBinder(new SiteViewBinder());
        siteListView.setAdapter(siteAdapter);

        // l is the row id that CursorAdapter takes from the "_id" column, so SiteActivity receives
        // the site's _id as "siteExternalId".
        siteListView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(getBaseContext(), SiteActivity.class);
            intent.putExtra("siteExternalId", l);
            startActivity(intent);
        });

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.hashTagSwiperefresh);
        // The layout shows its own spinner on swipe, so unlike refreshSites this path does not
        // call setRefreshing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            RefreshManager sr = new RefreshManager(HashTagActivity.this, dbHelper);
            sr.new LoadItemsTask().execute();
        });

        // Loader id 0 is the only loader; onResume restarts it under the same id.
        getSupportLoaderManager().initLoader(0, null, this);

        // Channels exist only from Android O; this one uses the id "Quick Info" and no sound.
        // Creating an existing channel again only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            String NOTIFICATION_CHANNEL_ID = "Quick Info";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        new SiteCheckTask().execute();
        new SiteCountTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_hash_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_advice:
                Intent addIntent = new Intent(this, AdviceActivity.class);
                startActivity(addIntent);
                return true;
            case R.id.menu_share_sites:
                new ShareSitesTask().execute();
                return true;
            case R.id.menu_refresh:
                refreshSites();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI and selection arguments go unused because loadInBackground is replaced with a
        // raw query.
        return new CursorLoader(HashTagActivity.this, null, SITE_PROJECTION, null, null, null) {
            @Override
            public Cursor loadInBackground() {
                // This expands to selecting s._id, hashtagAlias, name, posts_inserted,
                // posts_updated and i.image from site s, left-joined to site_image on
                // s._id=i.siteExternalId, where s._id <> 139625870, ordered by
                // lower(hashtagAlias). The left join keeps sites without an image row with a null
                // image. Locale.US keeps the number in ASCII digits.
                String rawSitesQuery = String.format(Locale.US,
                        "select s.%s, s.%s, s.%s, s.%s, s.%s, i.%s from %s s " +
                                "LEFT OUTER JOIN %s i on s.%s=i.%s " +
                                "WHERE s.%s <> %d ORDER BY lower(s.%s)",
                        "_id",
                        "hashtagAlias", "name", "posts_inserted", "posts_updated",
                        "image",
                        "site", "site_image", "_id", "siteExternalId",
                        "_id", 139625870L, "hashtagAlias");

                return dbHelper.getReadableDatabase().rawQuery(rawSitesQuery, null);
            }
        };
    }

    /**
     * swapCursor does not close the previous cursor; the loader owns and closes the cursors it
     * delivers.
     */
    public void bindCursor(Cursor cursor) {
        siteAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        siteAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindCursor(cursor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the query each time the activity comes back, so rows written while it was hidden
        // appear.
        getSupportLoaderManager().restartLoader(0, null, this);
        new SiteCountTask().execute();
    }

    public static void reloadSites(HashTagActivity context) {
        context.refreshSites();
    }

    public class SiteViewBinder implements SimpleCursorAdapter.ViewBinder {

        public SiteViewBinder() {

        }

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // The image column is a BLOB, which the default binding would read as a string; a site
            // without an image row gets null. Every other column keeps the default text binding.
            if (view instanceof ImageView) {
                byte[] image = cursor.getBlob(columnIndex);
                ((ImageView) view).setImageBitmap(image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
                return true;
            }
            return false;
        }
    }

    public class SiteCursorAdapter extends SimpleCursorAdapter {

        public SiteCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // Column 0 is s._id, the first selected column.
            final long siteId = cursor.getLong(0);

            ImageButton notifyButton = view.findViewById(R.id.imageButton);
            // Each click opens a readable database and asks NotificationHelper to notify this site
            // at the CURR seek target.
            notifyButton.setOnClickListener((view1) -> {
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                NotificationHelper notificationHelper = new NotificationHelper(readableDatabase, context);
                notificationHelper.notifySeek(siteId, SeekControl.SeekTarget.CURR);
                Snackbar.make(siteListView, "Check notification for Preview", Snackbar.LENGTH_LONG).show();
            });
        }
    }

    public class SiteCountTask extends AsyncTask<Void, Void, Long> {
        @Override
        public Long doInBackground(Void... voids) {
            // Counts every row of the site table, including the row that the list and share text
            // leave out.
            return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "site");
        }

        @Override
        public void onPostExecute(Long count) {
            super.onPostExecute(count);
            // The hint is shown for any count except exactly 1; for example, 0 rows or 3 rows both
            // show it.
            if (count != 1) {
                String message = HashTagActivity.this.getBaseContext().getString(R.string.updates_at_midnight);
                DbUtils.showGotItHint("GOT_IT_MIDNIGHT_UPDATE", findViewById(R.id.hashTagsListView), message,
                        HashTagActivity.this.getBaseContext());
            }
        }
    }

    public class SiteCheckTask extends AsyncTask<Void, Void, Site> {
        @Override
        public Site doInBackground(Void... voids) {
            // Loads only the row with _id 139625870; it is the row excluded from the list and
            // share text.
            return DbQueries.querySite(139625870L, dbHelper.getReadableDatabase());
        }

        @Override
        public void onPostExecute(Site site) {
            // Nothing happens when the row is absent; a reload runs only when its updateChecked differs.
            if (site != null && site.updateChecked != DbUtils.currentTimestamp()) {
                HashTagActivity.reloadSites(HashTagActivity.this);
            }
        }
    }

    public class ShareSitesTask extends AsyncTask<Void, Integer, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Applies the same _id exclusion as the list query, ordered by alias.
            String where = String.format(Locale.US,"%s<>%d", "_id", 139625870L);
            Cursor query = db.query("site", new String[]{"hashtagAlias"},
                    where, null, null, null, "hashtagAlias");
            // titles stays null when no rows match; onPostExecute then leaves out the header and
            // the alias list.
            String[] titles = null;
            if (query.getCount() != 0) {
                titles = new String[query.getCount()];
                // moveToNext starts before the first row, so index 0 receives the first alias.
                for (int index = 0; query.moveToNext(); index++) {
                    titles[index] = query.getString(0);
                }
            }
            query.close();
            return titles;
        }

        @Override
        public void onPostExecute(String[] titles) {
            super.onPostExecute(titles);
            Context context = HashTagActivity.this.getBaseContext();
            StringBuilder sb = new StringBuilder();
            // Example: aliases "a" and "b" produce "Add in Quick Info:\na\nb\n\n" followed by the
            // install instruction.
            if (titles != null) {
                sb.append("Add in Quick Info:\n");
                sb.append(TextUtils.join("\n", titles));
                sb.append("\n\n");
            }

            sb.append(context.getString(R.string.app_install_instruction));

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The cast selects the CharSequence overload of putExtra, which a StringBuilder
            // satisfies.
            sendIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) sb);
            // A null title lets the system show its default chooser heading.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            HashTagActivity.this.startActivity(shareIntent);
        }
    }
}
