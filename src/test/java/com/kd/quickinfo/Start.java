/*
 * Launches the first screen as a user would see it and reports it instead of asserting.
 * WorkManager is started, and a local HTTP server is served from a temporary copy of the data
 * tree. HashTagActivity is built and waited on until its list has an adapter. Its whole window is
 * then laid out at 480 by 800, its visible text printed and its drawing saved as a PNG, with the
 * server stopped in a finally block even when a step fails.
 */
package com.kd.quickinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a user would: the launcher activity under Robolectric, pointed at the
 * WordPress.com stand-in. Prints the first screen's text and writes target/start-screen.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void launcher() throws IOException {
		Host.start();
		HttpServer api = Host.api(data.getRoot().toPath());
		try {
			HashTagActivity activity = Robolectric.buildActivity(HashTagActivity.class).setup().get();
			Host.until(() -> activity.siteListView.getAdapter() != null);
			View screen = activity.getWindow().getDecorView();
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			System.out.println("First screen of " + activity.getTitle() + ":");
			print(screen);
			// Drawing into a bitmap gives real pixels because the class runs in native graphics
			// mode.
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// FileOutputStream throws if the target directory is missing, so this must run where
			// target exists.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start-screen.png");
		} finally {
			api.stop(0);
		}
	}

	private static void print(View view) {
		// A view that is not visible is skipped with its whole subtree, so text inside it is never
		// printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children are visited in order, so text prints depth first from the top of the tree.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
