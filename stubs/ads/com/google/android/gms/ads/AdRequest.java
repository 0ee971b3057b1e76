/*
 * Stand-in for Google Mobile Ads' AdRequest: no registry here serves that library and an ad service
 * is not rebuilt, so a request carries nothing. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			// The id is ignored in this stub, unlike the real builder, which marks that device as
			// a test device.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
