// Stand-in for the AMap SDK's UiSettings: holds the controls and gestures it is given; nothing is drawn.
package com.amap.api.maps;

/**
 * Unlike the SDK's, these cannot be read back.
 */
public class UiSettings {
	private boolean scaleControls, zoomControls, compass, myLocationButton;
	private boolean scrollGestures, zoomGestures, tiltGestures, rotateGestures;
	private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
