/*
 * Turns notification-button broadcasts into seek commands for one site. It reads the site id extra
 * and picks NEXT, PREV or REWIND from a substring of the action. A NotificationHelper then carries
 * out the seek over a readable database that is opened for this broadcast and closed at the end.
 */
package com.kd.quickinfo.features.f13play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.DatabaseHelper;
import app.main.core.features.player.NotificationHelper;
import app.main.core.features.player.SeekControl;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // These Kotlin-style checks throw a NullPointerException naming the parameter; the
        // following throw null is never reached.
        if (context == null) {
            Intrinsics.throwNpe("context");
            throw null;
        }

        if (intent == null) {
            Intrinsics.throwNpe("intent");
            throw null;
        }

        long siteId = intent.getLongExtra("siteExternalId", -1);

        // A missing siteExternalId extra defaults to -1, so the broadcast is ignored before any
        // database is opened.
        if (intent.getAction() == null || siteId == -1) {
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // create database helper and open a connection to the database
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase readableDb = dbHelper.getReadableDatabase();

        // Matching is a case-sensitive substring test (false means ignoreCase off), and the first
        // matching branch wins; an action matching none opens and closes the database without
        // acting.
        if (StringsKt.contains(action, "ACTION_NEXT", false)) {
            Intrinsics.checkExpressionValueIsNotNull(readableDb, "readableDatabase");
            new NotificationHelper(readableDb, context).notifySeek(siteId, SeekControl.SeekTarget.NEXT);

        } else if (StringsKt.contains(action, "ACTION_PREV", false)) {
            Intrinsics.checkExpressionValueIsNotNull(readableDb, "readableDatabase");
            new NotificationHelper(readableDb, context).notifySeek(siteId, SeekControl.SeekTarget.PREV);

        } else if (StringsKt.contains(action, "ACTION_REWIND", false)) {
            Intrinsics.checkExpressionValueIsNotNull(readableDb, "readableDatabase");
            new NotificationHelper(readableDb, context).notifySeek(siteId, SeekControl.SeekTarget.REWIND);
        }

        // Reached on every path after the checks above, so each broadcast closes the helper it
        // created.
        dbHelper.close();
    }
}
