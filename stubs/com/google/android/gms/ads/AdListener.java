// Stand-in for the ad service's SDK (not served here): only what Settings calls; it serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
