/*
 * Refreshes the memory notification outside the settings screen whenever this receiver gets a
 * broadcast. Each call first registers a new Batteryindicatiornew with the application context,
 * then runs updatememory. updatememory computes rounded used memory the same way Settings does
 * and, when "enablememorynoti" is true, posts it through the static showNotification under id 1.
 * Exceptions from registration or the update are caught and printed instead of being passed on.
 */
package com.valmetia.powertaskkill;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

@SuppressLint("NewApi")
public class broadcastall extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	try {
		// Uses the application context because a receiver's own context can't register receivers;
		// a new instance is registered on every broadcast.
		context.getApplicationContext().registerReceiver(new Batteryindicatiornew(), new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		updatememory(context);

	}catch(Exception e){
		e.printStackTrace();
	}
}
/**
 * Only posts; when the preference is false nothing is shown or cancelled.
 */
private void updatememory(Context context) {

	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	ActivityManager activityManager = (ActivityManager) context
			.getSystemService(context.ACTIVITY_SERVICE);
	long availableMegs = -1L;
	long usedsize = -1L;
	long size = 0L;
	try {
		activityManager.getMemoryInfo(mi);
		availableMegs = mi.availMem / 1048576L;
		size = mi.totalMem / 1048576L;
		usedsize = size - availableMegs;
	

	} catch (Exception e) {
		e.printStackTrace();
	}

	// Rounds to nearest, for example 3000 used of 3800 total gives 78.95 + 0.5, cast to 79.
	int percentage = (int) (usedsize * 100.0 / size + 0.5);

	

	SharedPreferences sharedpreferences = context.getSharedPreferences("TaskKill",
			Context.MODE_PRIVATE);
	boolean showstatus = sharedpreferences.getBoolean("enablememorynoti", true);
	  
	if(showstatus){
		// For that example the drawable name is anotify_79.
		showNotification("anotify_"+percentage, 1, "Memory", context);
	}
	
}

@SuppressWarnings("deprecation")
static void showNotification(String drawable, int id, String text, Context context){
	PendingIntent contentIntent = PendingIntent.getActivity(context,
			0, new Intent(context, MainActivity.class), 0);

	NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

	// A name with no matching drawable gives id 0.
	int imageid= context.getResources().getIdentifier("drawable/"+drawable, null, context.getPackageName());
	Resources res = context.getResources();
	Notification.Builder  builder= new Notification.Builder (context);
	

	builder.setContentIntent(contentIntent)
	            .setSmallIcon(imageid) // required
	            .setLargeIcon(BitmapFactory.decodeResource(res, imageid) )
	            .setTicker(context.getString(R.string.app_name))// the status text
	            .setWhen(System.currentTimeMillis())// the time stamp
	            .setAutoCancel(true)
	            .setContentTitle("Auto Task Kill")
	            .setContentText("");

	Notification n = builder.build();

  

    // Replaces the auto-cancel flag the builder set, so the notification can't be cleared and
    // stays after a tap.
    n.flags=Notification.FLAG_NO_CLEAR;
    	 
    	 RemoteViews contentView = new RemoteViews(
    	            context.getPackageName(),
    	            R.layout.notifier);
    	 contentView.setImageViewResource(R.id.notifier_icon, imageid);
         contentView.setTextViewText(R.id.notifier_text, text);
         n.contentView = contentView;
    	// Id 1 (memory) is the same id as the memory notification in Settings, so this replaces
    	// that notification; id 2 is the battery one.
    	nm.notify(id, n);
	
    


}

}
