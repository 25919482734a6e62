/*
 * Writes to the file only when Constant.Log_isShow is true; otherwise the constructor creates no
 * file and log, logln and clear do nothing. That flag and the log level are copied into static
 * fields once, when the class loads. Each log call opens the instance's file in append mode,
 * writes one entry and closes the file. getFunctionName finds the caller's position from the
 * current stack.
 */
package velravo.vhs.healthrun.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.app.Constant;

/**
 * 记录日志，记录路径在SDCARD的 VHealth/FileLog 目录
 * 
 * 可以定义自己的TAG
 * 
 * 文件名为 logN.txt（N 为实例序号），如果不存在会自动新建
 * 
 * 日志格式为： 时间 TAG [线程ID: 文件名:行号] - 内容
 */
public class FileLog {

	public static int logLevel=Constant.Log_level;
	/**
	 * Process-wide counter, incremented only when a file is set up. The first instance writes
	 * log0.txt and the second log1.txt.
	 */
	private static int fileIndex = 0;
	private File file;
	private SimpleDateFormat sdf;
	private String tag;
	private static boolean isDebug = Constant.Log_isShow;

	public FileLog() {
		tag = Constant.Log_appName;
		// The no-argument SimpleDateFormat uses the default pattern of the default locale.
		sdf = new SimpleDateFormat();
		if (isDebug) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/VHealth/FileLog";
			File fPath = new File(path);
			if (!fPath.exists()) {
				fPath.mkdirs();
			}
			file = new File(fPath, "log" + fileIndex + ".txt");
			fileIndex++;
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public FileLog(String tag) {
		// Runs the file setup first, then replaces the default tag taken from
		// Constant.Log_appName.
		this();
		this.tag = tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 获取调用处的文件名和行数
	 */
	private String getFunctionName() {
		// Skips native frames, frames of Thread such as getStackTrace, and frames of this class.
		// The first remaining frame is the caller, formatted like "[12: Foo.java:34]".
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}
			return "[" + Thread.currentThread().getId() + ": " + st.getFileName() + ":"
					+ st.getLineNumber() + "]";
		}
		return null;
	}


    /**
     * Adds no line break, so consecutive log calls run together on one line; logln appends "\r\n".
     */
    public void log(String str) {
		if (isDebug) {
			String funtion = getFunctionName();
			String log;
			if (funtion == null) {
				log = str.toString();
			} else {
				log = funtion + " - " + str;
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file, true);
				String date = sdf.format(new Date());
				os.write((date + " " + tag + " " + log).getBytes("utf8"));
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    public void logln(String str) {
		if (isDebug) {
			String funtion = getFunctionName();
			String log;
			if (funtion == null) {
				log = str.toString();
			} else {
				log = funtion + " - " + str;
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file, true);
				String date = sdf.format(new Date());
				os.write((date + " " + tag + " " + log + "\r\n").getBytes("utf8"));
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Does nothing if the file is missing; otherwise it deletes the file and recreates it empty.
	 */
	public void clear() {
		if (isDebug) {
			if (file.exists()) {
				try {
					file.delete();
					file.createNewFile();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
