/*
 * Lets the user choose the weekdays for one site and stores that choice as a decimal number made
 * of a leading 1 followed by one 0/1 digit per day. The site id and alias come from the launching
 * intent or from saved state, and the alias is shown at the top. Seven day switches each get a
 * DayToggleListener bound to this activity. LoadPlayMaskTask reads the stored value in the
 * background and checks the matching switches. SavePlayMaskTask writes a value back to the site
 * row. The try button posts a notification for the site.
 */
package com.kd.quickinfo;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.lib.core.DayToggleListener;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Site;
import app.main.core.features.player.NotificationHelper;
import app.main.core.features.player.SeekControl;

public class UserConfigActivity extends AppCompatActivity {

    public String siteAlias;
    public long siteExternalId;
    public SwitchMaterial[] dayToggles;
    public DatabaseHelper dbHelper;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // On recreation the id and alias come from the keys written in onSaveInstanceState;
        // otherwise they come from the intent, and a missing id extra yields -1.
        siteExternalId = savedInstanceState == null
                ? getIntent().getLongExtra("siteExternalId", -1L)
                : savedInstanceState.getLong("siteExternalId");

        siteAlias = savedInstanceState == null
                ? getIntent().getStringExtra("EXTRA_SITE_ALIAS")
                : savedInstanceState.getString("EXTRA_SITE_ALIAS");

        dbHelper = new DatabaseHelper( getBaseContext() );

        setContentView(R.layout.activity_user_config);
        TextView siteAliasTextView = findViewById(R.id.play_textView_site_alias);
        siteAliasTextView.setText(siteAlias);
        dayToggles = new SwitchMaterial[7];

        // Array order runs Monday to Sunday, which fixes the digit position each day takes in
        // encodeDays and in LoadPlayMaskTask.
        dayToggles[0] = findViewById( R.id.switch_mon );
        dayToggles[1] = findViewById( R.id.switch_tue );
        dayToggles[2] = findViewById( R.id.switch_wed );
        dayToggles[3] = findViewById( R.id.switch_thu );
        dayToggles[4] = findViewById( R.id.switch_fri );
        dayToggles[5] = findViewById( R.id.switch_sat );
        dayToggles[6] = findViewById( R.id.switch_sun );

        for( SwitchMaterial dayToggle : dayToggles )
            dayToggle.setOnCheckedChangeListener(new DayToggleListener(this));

        findViewById( R.id.button_tryit ).setOnClickListener(
                view->{
                    NotificationHelper notificationHelper = new NotificationHelper( dbHelper.getReadableDatabase(), getBaseContext() );

                    notificationHelper.notifySeek( siteExternalId, SeekControl.SeekTarget.CURR );
                    Snackbar.make(findViewById(R.id.layout_play_config), R.string.check_notification, Snackbar.LENGTH_LONG ).show();
                });

        new LoadPlayMaskTask().execute();
    }


    public final int encodeDays( SwitchMaterial[] days )
    {
        // The leading 1 keeps Monday's digit when Monday is off, because parsing the string as a
        // decimal int would drop a leading zero. For example, Monday and Wednesday on gives
        // "11010000", which becomes 11010000. All seven on gives 11111111, well within int range.
        final StringBuilder stringBuilder = new StringBuilder( "1" );

        for( SwitchMaterial day : days )
            stringBuilder.append( day.isChecked() ? "1" : "0" );

        return Integer.parseInt( stringBuilder.toString() );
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
        outState.putLong( "siteExternalId", siteExternalId);
        outState.putString( "EXTRA_SITE_ALIAS", siteAlias );
    }


    /**
     * Loads the site's weekday bitmask stored in the 'play' column.
     */
    public class LoadPlayMaskTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        public Integer doInBackground( Void... params )
        {
            Site site = DbQueries.querySite( getSiteExternalId( UserConfigActivity.this ), getDbHelper( UserConfigActivity.this ).getReadableDatabase() );
            return site.play;
        }

        @Override
        public void onPostExecute( Integer playMask )
        {
            super.onPostExecute(playMask);

            // A stored 0 is treated as no saved choice, so the switches keep their layout
            // defaults.
            if( playMask != 0 )
            {
                char[] chars = playMask.toString().toCharArray();
                // Index 0 holds the leading 1, so digit i sets switch i-1. For 11010000, only
                // Monday and Wednesday are checked.
                for( int i = 1; i < chars.length; i++ )
                    getDayToggles( UserConfigActivity.this )[ i - 1 ].setChecked( chars[ i ] == '1' );
            }
        }
    }


    /**
     * Stores the site's weekday bitmask in the 'play' column.
     */
    public class SavePlayMaskTask extends AsyncTask<Integer, Void, Void>
    {
        @Override
        public Void doInBackground( Integer... bitmasks )
        {
            ContentValues values = new ContentValues();
            // Only the play column of the site row for siteExternalId is written.
            values.put( "play", bitmasks[0] );
            DbQueries.updateSite( getSiteExternalId( UserConfigActivity.this ), values, getDbHelper( UserConfigActivity.this ).getWritableDatabase() );
            return null;
        }
    }


    public static SwitchMaterial[] getDayToggles( UserConfigActivity activity ) {
        return activity.dayToggles;
    }

    public static long getSiteExternalId( UserConfigActivity activity ) {
        return activity.siteExternalId;
    }

    public static DatabaseHelper getDbHelper( UserConfigActivity activity ) {
        return activity.dbHelper;
    }
}
