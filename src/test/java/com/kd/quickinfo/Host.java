/*
 * Gives Robolectric tests what the app needs from a device. start registers a WorkManager for the
 * test application, api serves a copied data tree over local HTTP and points the app at it through
 * the quickinfo.api system property, and until spins the main looper while background threads
 * finish. Tests call start before opening the database or an activity, and api before any request
 * is sent.
 */
package com.kd.quickinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.WpStub;

/**
 * What the device would give the app under Robolectric: WorkManager started for this test's
 * application (the manifest's initializer does it on a device), and a main looper run until the
 * app's AsyncTasks, loaders and Volley replies, which use real threads, have done their part.
 */
public final class Host {
	private Host() {
	}

	public static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		Configuration configuration = new Configuration.Builder().build();
		// Setting the delegate makes WorkManager.getInstance return this instance, built from a
		// default Configuration.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
				new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
		return app;
	}

	/**
	 * Starts the WordPress.com stand-in on a copy of stubs/data (which the test may edit) and points
	 * the app's request queue at it. Stop it with server.stop(0).
	 */
	public static HttpServer api(Path data) {
		try {
			copy(Paths.get("stubs/data"), data);
			// Port 0 lets the system choose a free port, read back from the server's address on
			// the next line.
			HttpServer server = WpStub.start(0, data);
			System.setProperty("quickinfo.api", "http://localhost:" + server.getAddress().getPort());
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// The root relativizes to an empty path and so resolves to to itself, which
				// createDirectories accepts though it exists; Files.copy throws if a file is
				// already there, so to must start without the copied files.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
	}

	/** The state WorkManager holds for the request. */
	public static WorkInfo.State state(Context context, WorkRequest request) {
		try {
			// get blocks until WorkManager answers; any failure, including a null WorkInfo for an
			// unknown id, becomes an AssertionError.
			return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void until(BooleanSupplier condition) {
		// Allows 20 seconds in all; the 20 ms sleeps give real threads time to post their results.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// This last idle runs what the final check's thread posted, even when the condition held
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
