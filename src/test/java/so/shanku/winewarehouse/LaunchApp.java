/*
 * Launches the app as its launcher would and walks up to four screens, printing each one's class
 * and visible texts. For a TabActivity it also prints the tab labels and follows the current tab;
 * otherwise it waits for the next activity the screen starts. Optional system properties first
 * save a seed user's login and afterwards render the last screen to a PNG file. main runs the
 * single test through JUnit and turns the result into a process exit code.
 */
package so.shanku.winewarehouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the backend stand-ins on loopback, launches the manifest's launcher activity,
 * lets its timers run and prints each screen it reaches with its visible texts.
 * -Dlaunch.user=PHONE saves that seed user's login first; -Dlaunch.png=FILE saves the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

	/**
	 * Lets the class run as a plain Java program: failures print their stack traces, and the exit
	 * status is 0 only when the test passed.
	 */
	public static void main(String[] args) {
		Result r = new JUnitCore().run(LaunchApp.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void launch() throws Exception {
		// The login is saved before any activity exists, so the launcher screen already sees a
		// logged-in user.
		if (System.getProperty("launch.user") != null) {
			login(System.getProperty("launch.user"));
		}
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is resolved from the manifest through the package manager, and the
		// first match is taken, instead of naming a class.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		// setup() drives the activity through create, start, resume and first layout before its
		// texts are read.
		Activity act = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name),
				main.setClassName(app.getPackageName(), name)).setup().get();
		// The walk is capped at four screens, so a screen that keeps starting others cannot loop
		// forever.
		for (int screens = 0; act != null && screens < 4; screens++) {
			settle();
			System.out.println("== " + act.getClass().getSimpleName() + ": " + texts(act.getWindow().getDecorView()));
			Intent started = null;
			// For a TabActivity, the next screen is the current tab's content intent, which skips
			// the polling loop below.
			if (act instanceof TabActivity) {
				// Robolectric's TabHost keeps the tabs aside: print their labels, then show the current tab's screen
				TabHost tabs = ((TabActivity) act).getTabHost();
				// Only the tags tab_1 to tab_5 are asked for.
				for (int i = 1; i <= 5; i++) {
					System.out.println("   tab: " + texts(shadowOf(shadowOf(tabs).getSpecByTag("tab_" + i)).getIndicatorAsView()));
				}
				started = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			}
			// Otherwise the loop polls for up to 8 seconds of wall-clock time, settling each round
			// so timers such as a splash delay can fire and start the next activity.
			for (long end = System.currentTimeMillis() + 8000; started == null && System.currentTimeMillis() < end;) {
				settle();
				started = shadowOf(act).getNextStartedActivity();
			}
			// A screen that starts nothing within the wait ends the walk.
			if (started == null) {
				break;
			}
			// The next screen is built from the exact intent that was started, so its extras reach
			// it.
			act = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()),
					started).setup().get();
		}
		String png = System.getProperty("launch.png");
		if (png != null && act != null) {
			View root = act.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes the draw
			// call produce real pixels for the PNG.
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (OutputStream o = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
	}
}
