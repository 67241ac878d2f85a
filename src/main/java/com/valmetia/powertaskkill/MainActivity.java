package com.valmetia.powertaskkill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher, and the screen both notifications open; it hands on to Settings, the app's only
 * screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(MainActivity.this, Settings.class));
		finish();
	}

}
