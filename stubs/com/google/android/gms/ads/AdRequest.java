// Stand-in for the ad service's SDK (not served here): only what Settings calls; it serves no ad.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
