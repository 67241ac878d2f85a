/*
 * Exercises the two receivers and the service with no Settings screen, using SettingsTest's static
 * helpers to send broadcasts and read back posted notifications. Notification 1 is the memory one
 * and notification 2 the battery one. Each is recognised by its small icon's resource name and its
 * Memory or Battery text.
 */
package com.valmetia.powertaskkill;

import static com.valmetia.powertaskkill.SettingsTest.app;
import static com.valmetia.powertaskkill.SettingsTest.battery57;
import static com.valmetia.powertaskkill.SettingsTest.icon;
import static com.valmetia.powertaskkill.SettingsTest.memory;
import static com.valmetia.powertaskkill.SettingsTest.notification;
import static com.valmetia.powertaskkill.SettingsTest.prefs;
import static com.valmetia.powertaskkill.SettingsTest.send;
import static com.valmetia.powertaskkill.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** broadcastall, Batteryindicatiornew and InternetService, with Settings closed. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Before
	public void setUp() {
		// Robolectric builds a fresh application for each test, so the memory figures behind
		// anotify_75 are set every time.
		memory();
	}

	@Test
	public void bootPostsMemoryNotificationAndListensToBattery() {
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("anotify_75", icon(notification(1)));
		assertEquals("Memory", text(notification(1)));
		// No activity or service is created in this test, so notification 2 must come from what
		// the boot broadcast set up.
		send(battery57());
		assertEquals("notify_57", icon(notification(2)));
	}

	@Test
	public void bootWithMemoryNotificationDisabledPostsNone() {
		prefs().edit().putBoolean("enablememorynoti", false).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(notification(1));
	}

	@Test
	public void batteryReceiverPostsBatteryNotification() {
		// Called directly with level 57 of scale 100: 57 * 100 / 100 = 57, so the icon is
		// notify_57.
		new Batteryindicatiornew().onReceive(app(), battery57());
		assertEquals("notify_57", icon(notification(2)));
		assertEquals("Battery", text(notification(2)));
	}

	@Test
	public void batteryReceiverWithBatteryNotificationDisabledPostsNone() {
		prefs().edit().putBoolean("enabledbat", false).commit();
		new Batteryindicatiornew().onReceive(app(), battery57());
		assertNull(notification(2));
	}

	@Test
	public void serviceKeepsBatteryNotificationCurrentWhileItRuns() {
		ServiceController<InternetService> service = Robolectric.buildService(InternetService.class).create();
		send(battery57());
		assertEquals("notify_57", icon(notification(2)));
		// Clears notification 2 so that the later null check passes only if destroying the service
		// removed its battery receiver.
		app().getSystemService(NotificationManager.class).cancelAll();
		service.destroy();
		send(battery57());
		assertNull(notification(2));
	}
}
