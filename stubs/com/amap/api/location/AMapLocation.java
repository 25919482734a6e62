// Stand-in for the AMap location SDK's AMapLocation: an Android Location (latitude, longitude, accuracy, time) under AMap's name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
