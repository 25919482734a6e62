// Stand-in for the AMap location SDK's LocationManagerProxy: hands requests on to Android's own LocationManager,
// and hands each Location it reports back to the app's listener as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final LocationManager manager;
	// One forwarder per app listener: asking again replaces the request, as Android does for one listener.
	private final Map<AMapLocationListener, LocationListener> forwarders = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * One proxy for the whole app, as in the SDK; a new one after destory() or for another app's context.
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.manager != context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/**
	 * AMap's "gps" is Android's GPS provider and its "lbs" (network positioning) Android's network provider.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		LocationListener forwarder = forwarders.get(listener);
		if (forwarder == null) {
			forwarder = new Forwarder(listener);
			forwarders.put(listener, forwarder);
		}
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		manager.requestLocationUpdates(androidProvider, minTime, minDistance, forwarder, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	/**
	 * In the SDK this lets "lbs" mix in GPS fixes; the network provider here stands alone, so it changes nothing.
	 */
	public void setGpsEnable(boolean enable) {
	}

	/**
	 * The next getInstance makes a new proxy. Requests other listeners still hold here (a run's service
	 * while a screen lets go) go on until they are removed through this proxy: each caller removes its own.
	 */
	public void destory() {
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static class Forwarder implements LocationListener {
		private final AMapLocationListener listener;

		Forwarder(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
