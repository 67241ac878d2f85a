package com.valmetia.powertaskkill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Battery receiver that needs no activity: it posts notification 2 unless "enabledbat" is false
 * (default true).
 */
public class Batteryindicatiornew extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	SharedPreferences sharedPreferences = context.getSharedPreferences("TaskKill",
			Context.MODE_PRIVATE);
	if (sharedPreferences.getBoolean("enabledbat", true)) {
		int rawlevel = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		broadcastall.showNotification("notify_" + rawlevel * 100 / scale, 2, "Battery", context);
	}
}
}
