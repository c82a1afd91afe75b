/*
 * Receives the IM kit's location request and only hands its callback to the owning RongManage,
 * which stores it; no location is fetched here.
 */
package net.syreno.rong.util;

import android.content.Context;

import io.rong.imkit.RongIM;

class LocationProvider implements RongIM.LocationProvider{

	private final RongManage rongManage;

	LocationProvider(RongManage rongManage) {
		this.rongManage = rongManage;
	}

	@Override
	public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
		rongManage.setLastLocationCallback(callback);
	}


}
