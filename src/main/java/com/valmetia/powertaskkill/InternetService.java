package com.valmetia.powertaskkill;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a battery receiver registered while it runs, so the battery notification stays current
 * with Settings closed.
 */
public class InternetService extends Service {

	Batteryindicatiornew batteryindicator = new Batteryindicatiornew();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(batteryindicator, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryindicator);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
