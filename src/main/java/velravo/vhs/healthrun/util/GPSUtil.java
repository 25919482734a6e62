/*
 * Reports whether the GPS satellite location provider is enabled; network or other providers are
 * not checked.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtil
{
    public static boolean isOPen(final Context context)
    {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps)
        {
            return true;
        }
        return false;
    }
}
