/*
 * Lists the names of image files directly inside one directory, matching jpg, png or bmp
 * extensions in any case and skipping subdirectories without entering them.
 */
package velravo.vhs.healthrun.util;

import java.io.File;
import java.util.ArrayList;

public class PictureUtil
{
 public static ArrayList<String> getImageNames(String Pathname)
 {
  ArrayList<String> picfile = new ArrayList<String>();

  File file = new File(Pathname);
  String[] names = file.list();

  // list() gives null when the path is not a directory that can be read, so callers get null here
  // rather than an empty list.
  if (names == null)
  {
   return null;
  }

  for (int i = 0; i < names.length; i++)
  {
   File f = new File(Pathname + "/" + names[i]);
   if (f.isDirectory())
   {
    continue;
   }

   if (isImageFile(f.getName()))
   {
    picfile.add(f.getName());
   }
  }

  return picfile;
 }

 private static boolean isImageFile(String filename)
 {
  // A name with no dot yields the whole name as its extension, so a file named "png" passes while
  // "photo" does not.
  String fileEnd = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
  if (fileEnd.equalsIgnoreCase("jpg") || fileEnd.equalsIgnoreCase("png")
   || fileEnd.equalsIgnoreCase("bmp"))
  {
   return true;
  }
  else
  { return false; }
 }
}
