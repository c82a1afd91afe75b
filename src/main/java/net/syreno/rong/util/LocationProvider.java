package net.syreno.rong.util;

import android.content.Context;

import io.rong.imkit.RongIM;

class LocationProvider implements RongIM.LocationProvider{

	@Override
	public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
		new RongManage().setLastLocationCallback(callback);
	}


}
