package com.welmerex.xloc.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.welmerex.xloc.location.Log;

/**
 * Takes the device's position once (action "android.intent.action.RUN", started when a pushed page
 * opens with location on) and keeps it as the last known position of the app.
 */
public class LocalService extends Service {

	public static Location lastLocation;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (lastLocation == null || l.getTime() > lastLocation.getTime())) {
					lastLocation = l;
				}
			}
		} catch (SecurityException e) {
			Log.e("location not allowed: " + e.getMessage());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
