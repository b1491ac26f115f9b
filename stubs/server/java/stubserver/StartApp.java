package stubserver;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.sport.R;

/**
 * The start command (README): the server replacement with the sample data, then the program as
 * Android starts it (MailApp, the launcher SplashScreen, then Main, then its side bar opened). Prints
 * what each screen shows and saves a picture of it under target/. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StartApp {
	private static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.server(AppDriver.sampleData());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Activity splash = AppDriver.launch();
		show(splash, "splash");
		Activity main = AppDriver.next(30000);
		if (main == null) {
			System.out.println("The splash screen started nothing.");
			return;
		}
		AppDriver.waitUntil(() -> false, Long.getLong("start.wait", 5000));
		show(main, "main");
		main.findViewById(R.id.topmenu_leftBtn).performClick();
		AppDriver.waitUntil(() -> false, 500);
		show(main, "sidebar");
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + activity.getClass().getName() + " shows:");
		for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("  (picture: " + AppDriver.snapshot(activity, name) + ")");
	}
}
