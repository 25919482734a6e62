/*
 * Turns an image Uri into a file path. A file Uri gives its path directly, while a content Uri is
 * looked up in the media store's DATA column.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片路径工具。
 */
public class ImageUtils {

	/** 非标准 Uri（file://）直接取文件路径；标准 Uri（content://）返回 null */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** 标准 Uri（content://）从媒体库查出图片的文件路径；查不到时为 "" */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String imagePath = "";
		// Only the first row is read; a null cursor or an empty result leaves the "" set above.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(0);
			}
			cursor.close();
		}
		return imagePath;
	}

}
