package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part under Robolectric, for the start command and the tests: starts the content
 * server's replacement, launches the manifest's launcher activity, starts the activities the app
 * asks for, lets its background work and main-thread messages run, and reads what a screen shows.
 */
public final class AppDriver {

	/** The activities started here, for back() and resume(); a new server() starts a new run. */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	private AppDriver() {
	}

	/** Starts the server replacement on free ports with the given records and points the app at it. */
	public static ContentServer server(String dataJson) throws IOException {
		CONTROLLERS.clear();
		ContentServer server = ContentServer.start(0, 0, dataJson);
		server.pointAppHere();
		ContentServer.trustStubCertificate();
		return server;
	}

	public static String sampleData() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8);
	}

	/** Runs the main looper and lets background tasks work until the condition holds. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The manifest's launcher activity, started as Android starts it. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves an activity started here as the back key does: finished, paused, stopped, destroyed. */
	public static void back(Activity activity) {
		activity.finish();
		ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Recreates an activity started here, as a rotation does; returns the new one. */
	public static Activity recreate(Activity activity) {
		ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
		controller.recreate();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Brings back an activity started here that another one covered: it is paused and resumed. */
	public static void resume(Activity activity) {
		CONTROLLERS.get(activity).pause().resume();
	}

	/**
	 * Waits for the next activity the app starts, and starts it. Services the app starts
	 * meanwhile (e.g. the push registration at the splash) are run as they come.
	 */
	public static Activity next(long millis) {
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			runServices(millis);
			return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		}, millis);
		return started[0] == null ? null : start(started[0]);
	}

	/**
	 * Runs the services the app started, as Android would: each one is created and given its
	 * start intent, and is waited for until it stops itself (an IntentService does when its
	 * intent is handled). Returns how many were run.
	 */
	public static int runServices(long millis) {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, ++count);
				Service service = controller.get();
				waitUntil(() -> shadowOf(service).isStoppedBySelf(), millis);
				controller.destroy();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return count;
	}

	/** The texts of the shown text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, List<String> result) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				result.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), result);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File snapshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
