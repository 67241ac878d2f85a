// Stand-in for the ad service's SDK (not served here): only what Settings calls; it serves no ad.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
