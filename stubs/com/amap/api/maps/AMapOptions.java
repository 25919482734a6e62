// Stand-in for the AMap SDK's AMapOptions: only the logo position constant the code names.
package com.amap.api.maps;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
