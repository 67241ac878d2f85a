/*
 * Reads the host machine's memory totals into the ActivityManager shadow and opens Settings with
 * the exact intent MainActivity fires. It then prints the view tree of the screen and of each
 * posted notification. Output goes only to standard output, and nothing is asserted.
 */
package com.valmetia.powertaskkill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host as the launcher does, and prints the screen and the notification shade. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android's part: the memory figures that ActivityManager reads from /proc/meminfo.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Needs a Linux host, since Files.readAllLines throws when the file is absent. If the
		// MemAvailable line is missing, availMem stays at 0.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			String[] field = line.split("\\s+");
			// Values are in kB: "MemTotal: 16318412 kB" splits into MemTotal:, 16318412 and kB,
			// which gives 16318412 * 1024 bytes.
			if (field[0].equals("MemTotal:")) mi.totalMem = Long.parseLong(field[1]) * 1024;
			if (field[0].equals("MemAvailable:")) mi.availMem = Long.parseLong(field[1]) * 1024;
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity settings = Robolectric.buildActivity(Settings.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println("Screen: " + settings.getTitle());
		print(settings.getWindow().getDecorView(), "  ");
		System.out.println("Notification shade:");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("  icon " + app.getResources().getResourceEntryName(
					n.getSmallIcon().getResId()) + ":");
			print(n.contentView.apply(app, null), "    ");
		}
	}

	private static void print(View view, String indent) {
		// TextView subclasses such as ToggleButton print their text, and other leaf views print
		// their class name. Groups print only their children, at the same indent, so the tree
		// comes out flat.
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \""
					+ ((TextView) view).getText() + "\"");
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName());
		} else {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
