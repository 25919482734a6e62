/*
 * Picks the directory for saved photos: a VHealth folder under external storage when that storage
 * is mounted, otherwise the app's cache directory. It creates the directory if it is absent and
 * returns its absolute path.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoSavePathUtil
{
 private static final CommonLog log = LogFactory.createLog();
 public static boolean checkSDCard()
 {
  String state = Environment.getExternalStorageState();
  // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
  if (!state.equals(Environment.MEDIA_MOUNTED))
  {
   return false;
  }
  else
  { return true; }
 }

 public static String setMkdir(Context context)
 {
  String name = null;
  if (checkSDCard())
  {
    name = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"VHealth";
  }
  else
  {
   name = context.getCacheDir().getAbsolutePath();
  }
  File dir = new File(name);
  if (!dir.exists())
  {
   // The path is returned even when mkdirs fails; the result is only logged.
   boolean isCreated = dir.mkdirs();
   log.e("文件不存在  创建文件    "+isCreated);
   log.e("路径为"+name);
  }
  else
  {
   log.i("文件存在");
  }
  return name;
 }
}
