package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;
import server.Store;
import server.XfbPayServer;

/** Starts the backend stand-ins once, resets their data before each test, and drives screens. */
public abstract class AppTestBase {

	protected static final ShopServer server = ShopServer.start();

	static {
		System.setProperty("shop.api", server.url());
		System.setProperty("shop.services", server.url() + "/services");
		System.setProperty("xfbpay.url", XfbPayServer.start());
	}

	protected Store store;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void resetServer() {
		server.reset();
		store = server.store();
	}

	/** Saves a login for the seed user with this phone, as PhoneLogin's caller does. */
	protected JSONObject login(String userName) {
		JSONObject u = store.user(userName);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setId(u.optString("Id"));
		app.setUserName(u.optString("UserName"));
		app.setPhone(u.optString("Phone"));
		app.setUserType(u.optString("UserInfoType"));
		app.setLastLoginDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		return u;
	}

	/** Creates and shows an activity with the given extras (pairs of name, value), then waits for its requests. */
	protected <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) v);
			} else {
				intent.putExtra((String) extras[i], String.valueOf(v));
			}
		}
		return open(cls, intent);
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		settle();
		return c.get();
	}

	/** Closes the screens a test opened, so that their timers don't run into the next test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	/** The controller of a screen this test opened, to drive its lifecycle. */
	protected ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : screens) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError("not opened by this test");
	}

	/** The activity that `from` started last, asserted to be of class cls, opened with its intent. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Runs the main looper until no request is in flight and nothing is left to run. */
	protected static void settle() {
		ThreadPoolExecutor pool;
		try {
			Field f = GetServicesDataUtil.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			pool = (ThreadPoolExecutor) f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Clicks a view and waits for what it starts. */
	protected static void click(View v) {
		assertNotNull(v);
		v.performClick();
		settle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A list's row view at pos, made by its adapter. */
	protected static View row(AdapterView<?> list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a photo; the camera, then the album, hands back a picture that cannot be opened. */
	protected static void unreadablePhoto(Activity a, View v) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int btn : new int[] { R.id.view_photo_btn_camera, R.id.view_photo_btn_album }) {
			click(v);
			click(ShadowDialog.getLatestDialog().findViewById(btn));
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("file:///nonexistent.jpg")));
		}
		settle();
	}

	/** Every text shown under a view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
