/*
 * Checks that the crash handler, which is the process-wide default uncaught-exception handler once
 * setUp has run, writes a crash log to external storage and then passes the exception on to the
 * default handler that was in place when init ran. The test installs a recording handler, calls
 * init again so the crash handler picks it up, and lets a worker thread throw. Afterwards it
 * restores both the private field and the global default, so later tests see the setup as it was.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.IXTATIX.OLA.Common.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		CrashHandler crash = CrashHandler.getInstance();
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// OlaApplication.onCreate installed it
		assertSame(crash, installed);
		// The private field is read by reflection so its value can be put back in the finally
		// block, because the test expects init to store the recording lambda in it.
		Field before = CrashHandler.class.getDeclaredField("defaultHandler");
		before.setAccessible(true);
		Object saved = before.get(crash);
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		RuntimeException boom = new IllegalStateException("boom on a worker");
		try {
			// a handler that was there before the app installed its own
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
			// Order matters: init must run after the lambda becomes the default, so that the
			// lambda is what it hands exceptions on to.
			crash.init(RuntimeEnvironment.getApplication());
			Thread worker = new Thread(() -> {
				throw boom;
			});
			worker.start();
			// join waits for the uncaught-exception path to finish before the asserts read
			// handedOn and the log directory.
			worker.join();
		} finally {
			before.set(crash, saved);
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
		assertSame(boom, handedOn.get());
		File[] logs = new File(Environment.getExternalStorageDirectory(), "Ola/log").listFiles();
		// Exactly one file is expected, so this relies on setUp leaving the log directory empty.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("versionName=1.0") && log.contains("time=")
				&& log.contains("IllegalStateException: boom on a worker"));
	}
}
