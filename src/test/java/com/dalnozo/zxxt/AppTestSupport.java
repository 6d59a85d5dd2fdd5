package com.dalnozo.zxxt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.dalnozo.zxxt.Service.OlaWorkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Plays the phone's part for the tests: the server replacement on the port that surefire names,
 * a mounted SD card, fresh singletons, and waiting for the app's own threads.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts stubs/server once per JVM on a copy of its data; returns that data folder. */
	public static File server() throws Exception {
		String dir = System.getProperty("zxxt.server.data");
		if (dir == null) {
			Path data = Files.createTempDirectory("cspdata");
			Path shipped = Path.of("stubs/server/data");
			try (Stream<Path> files = Files.walk(shipped)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = data.resolve(shipped.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			int port = Integer.parseInt(System.getProperty("zxxt.server.port", "18006"));
			Class.forName("CspServer").getMethod("start", int.class, File.class)
					.invoke(null, port, data.toFile());
			dir = data.toString();
			System.setProperty("zxxt.server.data", dir);
		}
		return new File(dir);
	}

	/** Logs driver01 in as the app does: OlaWorkService flag 1 against the server replacement. */
	public static void login() throws Exception {
		server();
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, OlaWorkService.class).putExtra("flag", 1)
				.putExtra("account_name", "driver01").putExtra("account_pwd", "123456");
		Robolectric.buildService(OlaWorkService.class, i).create().startCommand(0, 1);
		SharedPreferences sp = app.getSharedPreferences("account", 0);
		if (!waitFor(() -> !sp.getString("sskey", "").isEmpty())) {
			throw new AssertionError("login failed");
		}
	}

	/** A new test gets a new application: drop what the app keeps in statics, mount the SD card. */
	public static void freshDevice() throws Exception {
		reset("com.dalnozo.zxxt.Common.OlaSharePreference", "olaSharePreference");
		reset("com.dalnozo.zxxt.Common.OlaTrafficStats", "trafficStats");
		reset("com.dalnozo.zxxt.DataBase.TblNetCounter", "tblNetCounter");
		reset("com.IXTATIX.OLALib.OLASoundManager", "soundManager");
		Path sdcard = Path.of("target/sdcard").toAbsolutePath();
		if (Files.exists(sdcard)) {
			try (Stream<Path> files = Files.walk(sdcard)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(sdcard);
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir(sdcard.toString());
	}

	private static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The page's script calls MyBrowserAPI.name(args) in the web view. */
	public static Object bridge(WebView web, String name, Object... args) throws Exception {
		Object api = shadowOf(web).getJavascriptInterface("MyBrowserAPI");
		for (Method m : api.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(api, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits until no other thread is left in Looper.loop under the app's own code (a looper nobody quits). */
	public static boolean noLoopingThreads() throws InterruptedException {
		return waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> {
			boolean loop = false, app = false;
			for (StackTraceElement e : t.getValue()) {
				loop |= e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop");
				app |= e.getClassName().startsWith("com.dalnozo.zxxt.");
			}
			return loop && app && t.getKey() != Thread.currentThread();
		}));
	}

	/** Idles the main looper until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
