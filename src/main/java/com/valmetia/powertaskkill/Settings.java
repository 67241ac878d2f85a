/*
 * Settings screen with three toggles, each saved as a boolean in the private "TaskKill"
 * preferences: memory notification, auto clean and battery notification. On creation it works out
 * used memory and shows or cancels notification 1 to match its preference. It restores the other
 * two toggles before attaching their listeners, and registers the inner battery receiver while the
 * battery toggle is on. Each battery broadcast becomes a percentage that is handed to
 * showNotificationautorun on the main thread, which posts notification 2 and starts
 * InternetService unless isMyServiceRunning already finds it. Both notification methods build a
 * drawable name from a prefix plus the percentage and set their own toggle, so each toggle and its
 * notification stay in step.
 */
package com.valmetia.powertaskkill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RemoteViews;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class Settings extends Activity {

	/**
	 * Shown from its own listener as soon as loading finishes, so nothing else in the screen
	 * triggers it.
	 */
	InterstitialAd interstitial;
	ToggleButton tg1;
	ToggleButton tg2;
	ToggleButton tg3;
	/**
	 * Rounded used-memory percentage, set once by updatememory in onCreate; the tg1 listener
	 * reuses this value rather than measuring again.
	 */
	int usedpercent;
	int[] images = new int[100];


	/**
	 * A single instance, so the object registered in onCreate or by the tg3 listener is the same
	 * one unregistered when tg3 is switched off or the activity is destroyed.
	 */
	Batteryindicatior bateryindicator = new Batteryindicatior();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		interstitial = new InterstitialAd(Settings.this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Create ad request.
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdClosed() {

			}
		});
		// tg1 must be found before updatememory runs, because updatememory and showNotification
		// both set it.
		tg1 = (ToggleButton) findViewById(R.id.memnoti);
		// Runs before the tg1 listener is attached, so restoring the toggle here neither rewrites
		// the preference nor shows a toast.
		updatememory();
		tg1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);
					Editor editor = sharedpreferences.edit();
					editor.putBoolean("enablememorynoti", true);
					editor.commit();
					// showNotification sets tg1 to checked, which it already is, so this listener
					// is not entered again.
					showNotification(""+usedpercent, true);
					Toast.makeText(getApplicationContext(),
							"Memory Notification Enabled", Toast.LENGTH_SHORT)
							.show();
				} else {
					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);

					// Cancels notification 1 and sets tg1 unchecked, matching its current state,
					// before the preference is saved.
					showNotification(usedpercent+"", false);

					Editor editor = sharedpreferences.edit();
					editor.putBoolean("enablememorynoti", false);
					editor.commit();
					Toast.makeText(getApplicationContext(),
							"Memory Notification Disabled", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		tg2 = (ToggleButton) findViewById(R.id.autoclean);
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("TaskKill", Context.MODE_PRIVATE);
		// Only a true value changes the toggle. It is set before the listener is attached, so
		// opening the screen neither writes "autokill" again nor shows the toast.
		boolean checked = sharedPreferences.getBoolean("autokill", false);
		if (checked) {
			tg2.setChecked(true);
		}
		tg2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);
					Editor editor = sharedpreferences.edit();
					editor.putBoolean("autokill", true);
					editor.commit();
					Toast.makeText(getApplicationContext(),
							"Auto clean Enabled", Toast.LENGTH_SHORT).show();
				} else {

					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);

					Editor editor = sharedpreferences.edit();
					editor.putBoolean("autokill", false);
					editor.commit();
					Toast.makeText(getApplicationContext(),
							"Auto clean Disabled", Toast.LENGTH_SHORT).show();
				}

			}
		});

		tg3 = (ToggleButton) findViewById(R.id.batnoti);
		// Set before the listener is attached, so the battery broadcast that checks tg3 later does
		// not run the listener on open.
		tg3.setChecked(sharedPreferences.getBoolean("enabledbat", true));
		tg3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Toast.makeText(getApplicationContext(),
							"Battery Notification Enabled", Toast.LENGTH_SHORT)
							.show();
					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);
					Editor editor = sharedpreferences.edit();
					editor.putBoolean("enabledbat", true);
					editor.commit();
					// Registering here pairs with the unregister in the off branch, so the
					// receiver stays registered exactly while tg3 is checked.
					registerReceiver(bateryindicator, new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED));
					// Skips startService when InternetService already appears among the running
					// services.
					if (!isMyServiceRunning()) {
						startService(new Intent(Settings.this,
								InternetService.class));
					}else{
						System.out.println("already running");
					}
				} else {
					SharedPreferences sharedpreferences = getSharedPreferences(
							"TaskKill", Context.MODE_PRIVATE);
					Editor editor = sharedpreferences.edit();
					editor.putBoolean("enabledbat", false);
					editor.commit();
					Toast.makeText(getApplicationContext(),
							"Battery Notification Disabled", Toast.LENGTH_SHORT)
							.show();
					// Unregistering first means no further battery broadcast can post notification
					// 2 after it is cancelled below.
					unregisterReceiver(bateryindicator);
					// Cancels notification 2, stops the service and sets tg3 unchecked, which it
					// already is here, so this listener does not run again.
					showNotificationautorun("", false);
					stopService(new Intent(Settings.this,InternetService.class));
				}

			}
		});
		// Registered while the battery toggle is on, so the receiver is registered exactly when
		// tg3 is checked. A sticky battery broadcast is delivered at once, so notification 2 can
		// appear right away.
		if (tg3.isChecked()) {
			registerReceiver(bateryindicator, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}



		// Loading starts only after the listener above is set, so onAdLoaded is in place to show
		// the ad.
		interstitial.loadAd(adRequest2);

		// The banner is built in code and added as a child of the row with id TR.
		TableRow TR = (TableRow) findViewById(R.id.TR);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		TR.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);


	}

	@Override
	protected void onDestroy() {
		// Uses the same test as the registration in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (tg3.isChecked()) {
			unregisterReceiver(bateryindicator);
		}
		super.onDestroy();
	}

	private void updateUI(String percentag) {

	}

	/**
	 * Non-static inner class, so it reads preferences and posts notifications through the
	 * enclosing activity.
	 */
	public class Batteryindicatior extends BroadcastReceiver {

		/**
		 * Created when the activity builds its fields, on the main thread, so the runnable posted
		 * from onReceive runs on that thread.
		 */
		private Handler handler = new Handler();

		@Override
		public void onReceive(Context c, Intent intent) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"TaskKill", Context.MODE_PRIVATE);
			// The preference is read again on each broadcast; its default of true matches the
			// default used for tg3 in onCreate.
			boolean isenabled = sharedPreferences.getBoolean("enabledbat", true);
			if (isenabled) {
                // Missing extras fall back to level 0 and scale 100, which gives a percentage of
                // 0.
                int rawlevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer division truncates: level 57 and scale 100 give 57; level 1 and scale 3
                // give 33. If scale is 0 this throws ArithmeticException.
                final String percentage = String.valueOf(rawlevel * 100 / scale);
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                      updateUI(percentage);
                      showNotificationautorun(percentage, true);
                  }
                });
            }

		}
	}



	/**
	 * Computes the share of memory in use as a rounded whole percentage, for example total 2048 MB
	 * and free 512 MB gives 1536 * 100 / 2048 + 0.5, which becomes 75. The result is stored in
	 * usedpercent and the memory notification is shown or cancelled to match the preference, whose
	 * default is true.
	 */
	private void updatememory() {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// If getMemoryInfo throws, usedsize stays -1 and size stays 0, so the division below gives
		// negative infinity and the int cast yields Integer.MIN_VALUE.
		long availableMegs = -1L;
		long usedsize = -1L;
		long size = 0L;
		try {
			activityManager.getMemoryInfo(mi);
			// 1048576 is 1024 * 1024; dividing longs truncates bytes to whole megabytes.
			availableMegs = mi.availMem / 1048576L;
			size = mi.totalMem / 1048576L;
			usedsize = size - availableMegs;

			System.out.println("free: " + availableMegs + " total:" + size
					+ " usedsize: " + usedsize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Adding 0.5 before the cast rounds to nearest: 1000 used of 1536 gives 65.10 + 0.5, cast
		// to 65, while 1010 used gives 65.76 + 0.5, cast to 66.
		int percentage = (int) (usedsize * 100.0 / size + 0.5);


		usedpercent = percentage;

		SharedPreferences sharedpreferences = getSharedPreferences("TaskKill",
				Context.MODE_PRIVATE);
		// Default true, so on a first run tg1 is checked and notification 1 is shown.
		boolean showstatus = sharedpreferences.getBoolean("enablememorynoti",
				true);


		if (showstatus) {
			tg1.setChecked(true);
			showNotification(usedpercent+"", true);
		} else {
			tg1.setChecked(false);
			showNotification(usedpercent+"", false);
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String percentage, boolean show) {
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(Settings.this,
				0, new Intent(Settings.this, MainActivity.class), 0);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// For a percentage of 75 this looks up drawable/anotify_75; getIdentifier returns 0 when
		// no drawable has that name.
		int imageid = getResources().getIdentifier(
				"drawable/anotify_" + percentage, null, getPackageName());
		Resources res = getResources();
		Notification.Builder builder = new Notification.Builder(Settings.this);

		builder.setContentIntent(contentIntent)
				.setSmallIcon(imageid)
				// required
				.setLargeIcon(BitmapFactory.decodeResource(res, imageid))
				.setTicker(getString(R.string.app_name))
				// the status text
				.setWhen(System.currentTimeMillis())
				// the time stamp
				.setAutoCancel(true).setContentTitle("Auto Task Kill")
				.setContentText("");

		Notification n = builder.build();

		if (show) {
			// Assigning replaces every flag set by the builder, including auto cancel, so the
			// notification can't be swiped away and stays after a tap.
			n.flags = Notification.FLAG_NO_CLEAR;
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notifier);
			// Keeps tg1 in step with the notification; callers have already set the same state or
			// have not yet attached the listener, so the listener does not fire.
			tg1.setChecked(true);
			contentView.setImageViewResource(R.id.notifier_icon, imageid);
			contentView.setTextViewText(R.id.notifier_text, "Memory");
			n.contentView = contentView;
			// Id 1 is the memory notification; broadcastall posts with the same id, so each
			// replaces the other.
			nm.notify(1, n);
		} else {
			n.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			nm.cancel(1);
			tg1.setChecked(false);
		}

	}

	/**
	 * Compares the class name of every service the manager reports with InternetService; an empty
	 * list gives false.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (InternetService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds notification 2 the same way showNotification builds notification 1, but uses the
	 * notify_ prefix and also starts or stops InternetService along with it.
	 */
	private void showNotificationautorun(String percentage, boolean show) {

		PendingIntent contentIntent = PendingIntent.getActivity(Settings.this,
				0, new Intent(Settings.this, MainActivity.class), 0);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		int imageid = getResources().getIdentifier(
				"drawable/notify_" + percentage, null, getPackageName());
		Resources res = getResources();
		Notification.Builder builder = new Notification.Builder(Settings.this);

		builder.setContentIntent(contentIntent)
				.setSmallIcon(imageid)
				// required
				.setLargeIcon(BitmapFactory.decodeResource(res, imageid))
				.setTicker(getString(R.string.app_name))
				// the status text
				.setWhen(System.currentTimeMillis())
				// the time stamp
				.setAutoCancel(true).setContentTitle("Auto Task Kill")
				.setContentText("");

		Notification n = builder.build();

		if (show) {
			n.flags = Notification.FLAG_NO_CLEAR;
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notifier);
			// tg3 is already checked while the receiver is registered, so this leaves its listener
			// alone; the listener would register the receiver again.
			tg3.setChecked(true);
			// Called on every battery broadcast, so the running check keeps repeated broadcasts
			// from calling startService each time.
			if (!isMyServiceRunning()) {
				startService(new Intent(this, InternetService.class));
			}else{
					System.out.println("already running");
			}
			System.out.println(percentage + "  imagessss:" + imageid);
			contentView.setImageViewResource(R.id.notifier_icon, imageid);
			contentView.setTextViewText(R.id.notifier_text, "Battery");
			n.contentView = contentView;
			// Id 2 is the battery notification, kept apart from the memory notification's id 1.
			nm.notify(2, n);

		} else {
			n.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			// Stopping the service and cancelling id 2 together leaves neither behind when battery
			// notification is turned off.
			stopService(new Intent(this, InternetService.class));
			nm.cancel(2);
			// If tg3 is still checked, this fires its listener; from the tg3 listener it is
			// already unchecked, so nothing runs again.
			tg3.setChecked(false);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
