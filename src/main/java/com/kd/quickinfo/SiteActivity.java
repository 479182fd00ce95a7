package com.kd.quickinfo;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.lib.core.BackStackListener;
import app.lib.core.ContentFadeListener;
import app.lib.core.ProgressFadeListener;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.knowledge.PostUtils;
import app.knowledge.Reminders;
import app.model.CategoryInfo;
import app.model.Post;
import app.model.Site;
import app.refresh.confirm.DeleteConfirmDialogFragment;
import app.ui.itemlist.ListFragment;
import app.ui.slider.SliderFragment;
import app.refresh.progress.ProgressDialogFragment;
import app.ui.swipe.PostsFragment;
import app.ui.web.ArticleFragment;
import app.util.Colors;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code SiteActivity} shows the posts of one {@code Site} and handles
 * the navigation drawer, the options menu and the callbacks of its fragments.
 */
public class SiteActivity
		extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		PostsFragment.FragmentHost,
		ListFragment.ListInteractionListener,
		DeleteConfirmDialogFragment.DeleteCallbacks,
		ArticleFragment.FragmentHost,
		SliderFragment.FragmentListener
{

	public long siteExternalId;
	public long postExternalId = -1L;
	public DatabaseHelper dbHelper;
	public Site site;
	public String js;
	public List<Post> posts;
	public NavigationView navigationView;
	public View contentContainer, progressView;
	/**
	 * State passed to {@code onCreate}; {@code null} on the first creation.
	 */
	public Bundle savedState;
	public Snackbar snackbar;
	public CategoryInfo displayConfig;
	public Parcelable listState;
	public final Object lock = new Object();


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// On first creation the id comes from the launching intent; after recreation it comes from
		// the key written in onSaveInstanceState, so both key names must stay in step with that
		// method.
		siteExternalId = savedState == null
				? getIntent().getLongExtra("siteExternalId", -1L)
				: savedState.getLong("ARG_SITE_EXTERNAL_ID");

		// -1 means no post was requested; onPostExecute only selects a post when this differs from
		// -1.
		postExternalId = savedState == null
				? getIntent().getLongExtra("postExternalId", -1L)
				: savedState.getLong("postExternalId");

		setContentView(R.layout.activity_site);
		contentContainer = findViewById(R.id.container);
		progressView = findViewById(R.id.site_progress);
		Toolbar toolbar = findViewById(R.id.toolbar1);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close	);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		dbHelper = new DatabaseHelper( getBaseContext() );

		// Load the site and its posts in the background
		new LoadSiteTask().execute(siteExternalId);

		getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));

		DbUtils.notifySiteChanged( siteExternalId, getBaseContext(), false );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.site, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Until the site has loaded there is nothing to delete or configure.
		if( site == null )
			return super.onOptionsItemSelected( item );
		// Handle item selection.
		switch( item.getItemId() )
		{
			case R.id.action_delete_app:
				DeleteConfirmDialogFragment dialog = new DeleteConfirmDialogFragment();
				Bundle dialogArgs = new Bundle();
				dialogArgs.putString("param1", site.alias);
				dialogArgs.putString("param2", site.name);
				dialog.setArguments(dialogArgs);
				dialog.show(getSupportFragmentManager(), "dialog");
				return true;

			case R.id.action_site_settings:
				Intent intent = new Intent(this, UserConfigActivity.class);
				intent.putExtra( "siteExternalId", siteExternalId );
				intent.putExtra( "EXTRA_SITE_ALIAS", site.alias );
				startActivity( intent );
				return true;

			default:
				return super.onOptionsItemSelected( item );
		}
	}

	@Override
	public boolean onNavigationItemSelected( MenuItem item )
	{
		showPost(item.getItemId());
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onItemClicked( Post post )
	{
		// A post with id -2 opens the drawer instead of selecting a page.
		if( post.postId == -2L )
		{
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			drawer.openDrawer(GravityCompat.START);
		}
		else
		{
			// Ids not among the loaded posts give -1 and are ignored.
			final int index = PostUtils.indexOfPost( posts, post.postId );
			if( index != -1 )
				showPost(index);
		}
	}

	/**
	 * Updates color bullet, provided out of the post view due to scrolling.
	 *
	 * @param freshness color bullet which indicates freshness
	 * @param postEID post external identifier whose color signs freshness
	 */
	@Override
	public void updateFreshness( long postEID, int freshness )
	{
		// The post index is also used as the drawer item index, because onPostExecute adds one
		// menu item per post in the same order.
		final int postIndex = posts.isEmpty() ? -1 : PostUtils.indexOfPost( posts, postEID );
		if( postIndex != -1 )
		{
			MenuItem menuItem = navigationView.getMenu().getItem( postIndex );
			DbUtils.setFreshnessIcon( menuItem, freshness );
			// Marking the post visited makes onPageChanged skip clearing its icon and starting
			// MarkFreshTask.
			posts.get( postIndex ).freshness = 1;
		}

	}

	@Override
	public void onDeleteConfirmed()
	{
		// Delete the current site in the background
		new DeleteSiteTask().execute(siteExternalId);
	}

	@Override
	public List<Post> getPosts()
	{
		// Blocks the calling thread until LoadSiteTask has assigned posts under the same lock. An
		// interrupt is swallowed and the wait resumes.
		synchronized( lock )
		{
			// Wait until asynchronously executed 'LoadSiteTask' task stops
			while (posts == null)
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return posts;
		}
	}

	@Override
	public CategoryInfo getDisplayConfig()
	{
		synchronized( lock )
		{
			// Wait until asynchronously executed 'LoadSiteTask' task stops
			while (posts == null)
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			// displayConfig is set before posts inside the same synchronized block, so a non-null
			// posts list means the config is set too.
			return displayConfig;
		}
	}

	@Override
	public void onPageChanged(int position )
	{
		// The position indexes both posts and the drawer menu, and index 0 is the artificial post.
		if( posts.isEmpty() )
			return;
		final Post post = posts.get( position );

		// On the first visit of the post remove the freshness bullet
		// of its navigation item and store the new freshness
		if( post.freshness != 1 )
		{
			navigationView.getMenu().getItem( position ).setIcon( null );
			// Runs only on the first visit. The task writes freshness 1 and sets it on the
			// same Post object. Setting it here as well makes a repeat visit skip this
			// branch before the task has run.
			new MarkFreshTask().execute( post );
			posts.get( position ).freshness = 1;
		}
		// Runs on every page change, so the last read post is rewritten each time.
		new MarkReadTask().execute( post );
	}

	@Override
	public void showSnackbar(Snackbar snackbar )
	{
		this.snackbar = snackbar;
	}

	@Override
	public DatabaseHelper getDatabaseHelper() {
		return dbHelper;
	}

	@Override
	public void onHostStopped()
	{
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getSupportActionBar().hide();
	}


	@Override
	public void onFragmentStopped()
	{
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getSupportActionBar().show();
	}


	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Makes sure not invoke it from {@code onCreate} method
	 * because the posts are loaded asynchronously.
	 *
	 * @param position item position
	 */
	public final void showPost(int position ) {
		// The drawer passes its item id here. Ids are assigned 0, 1, 2… in post order, so they
		// equal post indices.
		if ( position < 0 || position >= posts.size())
			return;

		// Dismiss site failure warning snackbar once other post selected
		if( snackbar != null && snackbar.isShownOrQueued() )
			snackbar.dismiss();

		// Position 0 is the artificial post, and it is neither marked fresh nor read.
		if( position != 0 )
			onPageChanged( position );

		// The tag is the only way an existing pager is found. Adding it to the back stack lets
		// Back remove it.
		PostsFragment postsFragment = (PostsFragment) getSupportFragmentManager()
				.findFragmentByTag( "swipe_posts" );
		// Add the pager fragment if it is not shown yet
		if( postsFragment == null )
		{
			Fragment fragment = new PostsFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_SITE_EXTERNAL_ID", siteExternalId);
			// The initial position is used only when the pager is first created. Later selections
			// move the existing pager without animation.
			args.putInt("mInitialPosition", position);
			args.putString("js", js);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, "swipe_posts" )
					.addToBackStack(null)
					.commit();
		}
		else
		{
			// Update fragment
			postsFragment.viewPager.setCurrentItem(position, false);
		}
	}


	/**
	 * Gets the artificial post. It is exposed via navigation drawer and returns empty
	 * page.
	 *
	 * @param context the application's context.
	 * @return the artificial post
	 */
	public static Post createArtificialPost( Context context )
	{
		// Its id -1 places it in drawer group 0 in onPostExecute.
		return new Post(
				-1L,
				context.getString( R.string.TitleOfArtificialPost),
				4
		);
	}

	public static NavigationView getNavigationView( SiteActivity activity )
	{
		return activity.navigationView;
	}

	public static long getPostExternalId( SiteActivity activity )
	{
		return activity.postExternalId;
	}

	@Override
	public Post getSummaryItem()
	{
		final long lastReadPostId = site.lastReadPostId;
		// -1 means there is no summary item. An id not among the loaded posts also yields null.
		if( lastReadPostId == -1L )
			return null;
		final int index = PostUtils.indexOfPost(posts, lastReadPostId);
		return index != -1 ? posts.get( index ) : null;
	}

	public final void selectPostById(final long postEID )
	{
		final int index = PostUtils.indexOfPost( posts, postEID );
		if( index != -1 )
			showPost(index);
	}

	@Override
	public void onDestroy()
	{
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		outState.putLong( "ARG_SITE_EXTERNAL_ID", siteExternalId);
		outState.putLong( "postExternalId", postExternalId);
	}

	public static void showProgress(final SiteActivity container, final boolean showProgress )
	{
		// Content and progress views are swapped at once and then faded. Each listener receives
		// the same flag.
		int shortAnimTime = container.getResources().getInteger(
				android.R.integer.config_shortAnimTime );

		container.contentContainer.setVisibility(
				showProgress ? View.GONE : View.VISIBLE );
		container.contentContainer.animate().setDuration( shortAnimTime ).alpha(
				showProgress ? 0 : 1 ).setListener( new ContentFadeListener(container, showProgress ) );

		container.progressView.setVisibility( showProgress ? View.VISIBLE : View.GONE );
		container.progressView.animate().setDuration( shortAnimTime ).alpha(
				showProgress ? 1 : 0 ).setListener( new ProgressFadeListener(container, showProgress ) );
	}


	public class LoadSiteTask extends AsyncTask<Long, Void, List<Post>>
	{
		public int postCounter;

		@Override
		public List<Post> doInBackground( Long... params )
		{
			final long siteId = params[0];
			synchronized( lock )
			{
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				final ContentValues contentValues = new ContentValues();
				// Opening the site resets both counters to 0 before anything is loaded.
				contentValues.put("posts_inserted", 0);
				contentValues.put("posts_updated", 0);
				DbQueries.updateSite(siteId, contentValues, db);
				// Load corresponding site information
				site = DbQueries.querySite(siteExternalId, db);
				site.icon = DbQueries.querySiteImage(siteExternalId, db);

				js = DbUtils.querySiteJs(siteExternalId, db);

				displayConfig = DbUtils.parseJson(js);

				DbUtils.applyIconColor(displayConfig, site.icon);

				// Drawer posts are ascending by creation when mode is 1 ("created") and
				// descending otherwise ("created DESC").
				final String postSelection = "created" + (displayConfig.mode == 1 ? "" : " DESC");
				// Load user posts information
				List<Post> pagerPosts = displayConfig.mode == 2
						? DbQueries.queryFreshnessPosts(siteId, DbQueries.typeSelection(20), "created", db)
						: DbQueries.queryPostsExcludingSettings(siteId, "created", db);

				final List<Post> navPosts = DbQueries.queryFreshnessPosts(siteId, DbQueries.typeSelection(10), postSelection, db);

				// The pager posts come first, followed by the type-10 posts in drawer order.
				pagerPosts.addAll( navPosts );
				posts = pagerPosts;

				if (posts == null)
					posts = new ArrayList<>();
				// Inserting at index 0 shifts every real post by one. Pager positions, menu ids
				// and menu indices all count this entry.
				posts.add(0, createArtificialPost(getBaseContext()));

				// Wake up the threads waiting for the posts
				lock.notify();
				// This is the same list object as posts, artificial post included, so the drawer
				// built from it lines up with posts.
				return pagerPosts;
			}
		}

		public final void applyHeaderBackground(final View container, int backgroundColor, int dynamicColor, boolean discover )
		{
			// Background color -1 means none is configured. The dynamic color is used only if set
			// and displayConfig.accentDisabled is false. Otherwise lavender is used only when discover is
			// true, else the background is left unchanged.
			// Without a background color use the dynamic color, else lavender
			if( backgroundColor == -1 )
			{
				if( dynamicColor != -1 && !displayConfig.accentDisabled )
				{
					applyGradient(container, dynamicColor);
					return;
				}

				if( !discover )
					return;
				backgroundColor = Colors.LAVENDER;
			}

			applyGradient(container, backgroundColor);
		}

		@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
		public final void applyGradient( View container, int backgroundColor )
		{
			// As an ARGB int, -1 is opaque white, so the gradient runs white, color, white from
			// top-left to bottom-right. View.setBackground needs API 16.
			container.setBackground(
					new GradientDrawable( GradientDrawable.Orientation.TL_BR,
							new int[]{ -1, backgroundColor, -1 }
					)
			);
		}

		@Override
		public void onPostExecute( List<Post> postList )
		{
			super.onPostExecute(postList);

			// After recreation the fragment manager restores the existing fragment, so one is
			// added only on first creation.
			if( savedState == null )
			{
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Fragment fragment;
				if( displayConfig.mode == 2 )
				{
					fragment = new SliderFragment();
					Bundle args = new Bundle();
					args.putLong("siteExternalId", siteExternalId);
					fragment.setArguments(args);
				}
				else
				{
					fragment = new ListFragment();
					Bundle args = new Bundle();
					args.putLong("ARG_SITE_EXTERNAL_ID", siteExternalId);
					fragment.setArguments(args);
				}
				transaction.replace( R.id.container, fragment, displayConfig.mode == 2 ? "slider" : "xxx" )
						.commit();
			}

			final Bitmap background = site.icon;
			if( contentContainer != null )
				applyHeaderBackground( contentContainer, displayConfig.backgroundColor, displayConfig.iconColor, true );

			// Update navigation drawer if exists
			DrawerLayout drawer = findViewById( R.id.drawer_layout );
			final View drawerView = drawer != null ? drawer.findViewById( R.id.nav_header_site ) : null;
			if( drawerView != null ) applyHeaderBackground( drawerView, displayConfig.backgroundColor, displayConfig.iconColor, false );

			if( postList != null )
			{
				final Menu menu = getNavigationView( SiteActivity.this ).getMenu();
				getNavigationView( SiteActivity.this ).setItemIconTintList( null );
				int i = 0;
				for(Post post : postList )
				{
					// Groups: the artificial post is 0, type-20 posts are 1 and all others are 2.
					// The item id is the post's list index.
					int group = post.postId == -1L
							? 0
							: post.type == 20 ? 1 : 2;
					MenuItem navigationItem = menu.add( group, i++, 0,
							post.type == 10 ? String.format("%d. %s", ++postCounter, post.title) : post.title );
					DbUtils.setFreshnessIcon( navigationItem, post.freshness );
				}
			}

			getSupportActionBar().setTitle( site.alias );

			ImageView imageView = findViewById(R.id.imageView);
			if( imageView != null )
				imageView.setImageBitmap( background );

			// Select post if passed as an argument
			if( getPostExternalId( SiteActivity.this ) != -1L )
				selectPostById( getPostExternalId( SiteActivity.this ) );

			showProgress( SiteActivity.this, false );
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			SiteActivity.showProgress( SiteActivity.this, true );
		}
	}

	/**
	 * Handles selected post for the first time and stores its new freshness.
	 */
	public class MarkFreshTask extends AsyncTask<Post, Void, Void>
	{
		@Override
		public Void doInBackground( Post... params )
		{
			Post post = params[0];
			post.siteId = siteExternalId;
			post.freshness = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put( "freshness", post.freshness );
			DbQueries.updatePost( post.siteId, post.postId, values, db );

			// The passed Post object itself is changed as well as its stored row.
			return null;
		}
	}

	/**
	 * Stores the selected post as the last read post of the site.
	 */
	public class MarkReadTask extends AsyncTask<Post, Void, Void>
	{
		@Override
		public Void doInBackground( Post... params )
		{
			Post post = params[0];
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			final long postId = post.postId;
			final long siteId = siteExternalId;

			ContentValues values = new ContentValues();
			values.put( "last_read_post_external_id", postId );
			DbQueries.updateSite( siteId, values, db );

			// The site object is updated from the background thread.
			site.setLastReadPostId( postId );
			return null;
		}
	}

	/**
	 * Deletes current site from the storage.
	 */
	public class DeleteSiteTask extends AsyncTask<Long, Void, Void>
	{
		@Override
		public Void doInBackground( Long... params )
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Check if there is reminder post among others
			final boolean reminderExists = DbUtils.countRows("post", DbQueries.siteIdSelection(params[0]) +
					" and " + DbQueries.titleSelection("reminders"), db) != 0L;

			final long id = params[0];
			// The id is a long, so the concatenated clause is always numeric.
			db.delete( "post", "siteExternalId=" + id, null);

			// Delete corresponding site thumbnail
			DbQueries.deleteSiteImage(id, db);
			db.delete( "site", "_id=" + id, null );

			DbUtils.notifySiteChanged( params[0], getBaseContext(), true );

			// Reminders are re-sent only if the deleted site had a "reminders" post.
			if( reminderExists )
				Reminders.INSTANCE.sendReminderNotification(getBaseContext(), db);

			return null;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();

			ProgressDialogFragment progressDialog = new ProgressDialogFragment();
			Bundle args = new Bundle();
			args.putString("param1", "Deleting");
			args.putString("param2", "something xxx");
			progressDialog.setArguments(args);
			progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
		}

		@Override
		public void onPostExecute( Void aVoid )
		{
			super.onPostExecute(aVoid);
			// The activity closes once the rows are gone.
			SiteActivity.this.finish();
		}
	}
}
