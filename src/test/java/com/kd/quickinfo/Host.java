package com.kd.quickinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the device would give the app under Robolectric: WorkManager started for this test's
 * application (the manifest's initializer does it on a device), and a main looper run until the
 * app's AsyncTasks, loaders and Volley replies, which use real threads, have done their part.
 */
final class Host {
	private Host() {
	}

	static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		Configuration configuration = new Configuration.Builder().build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
				new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
		return app;
	}

	static void until(BooleanSupplier condition) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
