/*
 * Reports connectivity from the system ConnectivityManager: whether an active network exists and
 * is available, and whether that active network is Wi-Fi. Both methods treat a missing active
 * network as not connected.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil
{
 public static boolean netWorkConnection(Context context)
 {
  ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
  if (networkinfo == null || !networkinfo.isAvailable())
  {
   return false;
  }
  else
  {
   return true;
  } 
 }

 public static boolean isWifi(Context context)
 {
  boolean isWifi = false;
  ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
  if (networkinfo != null && networkinfo.isAvailable())
  {
   // Only the active network's type is checked, so Wi-Fi that is in range while mobile data is the
   // active network gives false.
   if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
   {
    isWifi = true;
   }
  }
  return isWifi;
 }
}
