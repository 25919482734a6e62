// Stand-in for the AMap SDK's BitmapDescriptor: names a marker icon, by drawable id or by default-marker hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId; // 0 for a default marker
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
