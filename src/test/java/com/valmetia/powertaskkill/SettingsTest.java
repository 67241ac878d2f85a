/*
 * Opens Settings through Robolectric, clicks its toggles and sends broadcasts, then checks
 * notifications, the TaskKill preferences, toasts, registered receivers and started or stopped
 * services. The static helpers read shared Robolectric state: icon and text decode a notification,
 * and send delivers a broadcast and then runs the main looper so receivers finish before any
 * assertion. Preferences written before open() are the ones Settings sees while it is set up.
 */
package com.valmetia.powertaskkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings and MainActivity as the user meets them; the helpers serve ReceiversTest too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() {
		memory();
	}

	/** Total 2048 MB with 512 MB free: 75 % in use. */
	static void memory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// The L makes these shifts long: 2048 << 20 is 2,147,483,648 bytes, one past the int
		// maximum, so an int shift would wrap negative.
		mi.totalMem = 2048L << 20;
		mi.availMem = 512L << 20;
		shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(mi);
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("TaskKill", Context.MODE_PRIVATE);
	}

	static Notification notification(int id) {
		// Returns null when nothing was posted under that id, which the assertNull checks rely on.
		return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	static String icon(Notification n) {
		// Gives the resource entry name of the small icon, such as notify_57 or anotify_75.
		return app().getResources().getResourceEntryName(n.getSmallIcon().getResId());
	}

	static String text(Notification n) {
		// Inflates the notification's RemoteViews layout to read the text shown in notifier_text.
		TextView text = n.contentView.apply(app(), null).findViewById(R.id.notifier_text);
		return text.getText().toString();
	}

	static Intent battery57() {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100);
	}

	static void send(Intent intent) {
		app().sendBroadcast(intent);
		// sendBroadcast only queues delivery on the main looper; idling the looper runs the
		// receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String startedService() {
		// Takes the next recorded startService call; Robolectric records such calls without
		// creating the service.
		return shadowOf(app()).getNextStartedService().getComponent().getClassName();
	}

	private static Settings open() {
		// setup() runs create, start and resume, so anything Settings posts or registers on
		// opening has already happened.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void launcherAndNotificationsLeadToSettings() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Settings.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		open();
		send(battery57());
		// Id 1 exists from opening and id 2 from the battery broadcast; both must open
		// MainActivity, which forwards to Settings.
		for (int id = 1; id <= 2; id++) {
			assertEquals(MainActivity.class.getName(), shadowOf(notification(id).contentIntent)
					.getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void openingPostsMemoryNotification() {
		Settings settings = open();
		assertEquals("anotify_75", icon(notification(1)));
		assertEquals("Memory", text(notification(1)));
		assertTrue(toggle(settings, R.id.memnoti).isChecked());
	}

	@Test
	public void openingWithMemoryNotificationDisabledPostsNone() {
		prefs().edit().putBoolean("enablememorynoti", false).commit();
		Settings settings = open();
		assertNull(notification(1));
		assertFalse(toggle(settings, R.id.memnoti).isChecked());
	}

	@Test
	public void memoryToggle() {
		ToggleButton memnoti = toggle(open(), R.id.memnoti);
		memnoti.performClick();
		assertNull(notification(1));
		// The default passed is the opposite of the expected value, so the check fails unless the
		// click actually stored false.
		assertFalse(prefs().getBoolean("enablememorynoti", true));
		assertEquals("Memory Notification Disabled", ShadowToast.getTextOfLatestToast());
		memnoti.performClick();
		assertEquals("anotify_75", icon(notification(1)));
		assertTrue(prefs().getBoolean("enablememorynoti", false));
		assertEquals("Memory Notification Enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoCleanToggleIsStoredAndShownOnReopen() {
		toggle(open(), R.id.autoclean).performClick();
		assertTrue(prefs().getBoolean("autokill", false));
		assertEquals("Auto clean Enabled", ShadowToast.getTextOfLatestToast());
		// A second open() builds a new Settings, so the checked state must come from the stored
		// preference.
		assertTrue(toggle(open(), R.id.autoclean).isChecked());
	}

	@Test
	public void batteryBroadcastPostsBatteryNotification() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		send(battery57());
		assertEquals("notify_57", icon(notification(2)));
		assertEquals("Battery", text(notification(2)));
		assertTrue(toggle(controller.get(), R.id.batnoti).isChecked());
		assertEquals(InternetService.class.getName(), startedService());
		// Opening and a battery update show no toast; toasts are expected from toggle clicks
		// instead.
		assertEquals(0, ShadowToast.shownToastCount());
		// Exactly one battery receiver is expected: the one Settings registers, because
		// Robolectric does not create the started InternetService.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
		controller.destroy();
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	@Test
	public void batteryBroadcastWithBatteryNotificationDisabledPostsNone() {
		prefs().edit().putBoolean("enabledbat", false).commit();
		open();
		send(battery57());
		assertNull(notification(2));
	}

	@Test
	public void batteryToggle() {
		prefs().edit().putBoolean("enabledbat", false).commit();
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		ToggleButton batnoti = toggle(controller.get(), R.id.batnoti);
		batnoti.performClick();
		assertTrue(prefs().getBoolean("enabledbat", false));
		assertEquals("Battery Notification Enabled", ShadowToast.getTextOfLatestToast());
		assertEquals(InternetService.class.getName(), startedService());
		// Posts notification 2 while enabled, so the null check after disabling shows that the
		// click also cancels it.
		send(battery57());
		batnoti.performClick();
		assertFalse(prefs().getBoolean("enabledbat", true));
		assertEquals("Battery Notification Disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		assertNull(notification(2));
		assertEquals(InternetService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
	}

	@Test
	public void optionsMenuIsInflated() {
		Settings settings = open();
		// A PopupMenu supplies a Menu to inflate into without an action bar; true means the menu
		// is to be shown.
		assertTrue(settings.onCreateOptionsMenu(new PopupMenu(settings, null).getMenu()));
	}

	@Test
	public void bannerIsAddedToRow() {
		TableRow row = open().findViewById(R.id.TR);
		assertTrue(row.getChildAt(0) instanceof AdView);
	}
}
