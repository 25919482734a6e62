// Stand-in for the AMap SDK's Circle: a circle added to the map, as its options gave it.
package com.amap.api.maps.model;

public class Circle {
	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public LatLng getCenter() {
		return options.center;
	}

	public double getRadius() {
		return options.radius;
	}
}
