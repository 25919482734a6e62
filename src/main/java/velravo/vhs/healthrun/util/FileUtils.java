/*
 * Gives the text after a name's last dot, or "" for an empty name or when that dot lies before the
 * last slash, as in "a.b/c".
 */
package velravo.vhs.healthrun.util;

/**
 * 文件工具。
 */
public class FileUtils {

	/** 文件扩展名（不含点），如 "a/b.jpg" 为 "jpg"；没有扩展名时为 "" */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		if (point < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(point + 1);
	}

}
