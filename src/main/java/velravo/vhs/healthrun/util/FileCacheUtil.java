/*
 * Keeps a run's GPS points in a binary file named action.cache under VHealth/Action on external
 * storage. Each point is stored as three length-prefixed UTF-8 strings: record time, latitude and
 * longitude. write appends one point, and getAllPoint reads points back in order until the stream
 * ends. write, getAllPoint and deleteFile synchronize on the instance only, while every instance
 * uses the same file path.
 */
package velravo.vhs.healthrun.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velravo.vhs.healthrun.entity.Point;

public class FileCacheUtil {
    private File file;

    /**
     * Starts a fresh, empty cache by deleting any file left from before.
     */
    public FileCacheUtil() {
        file = new File(getDir(), "action.cache");

        if (file.exists()) {// 删除历史cache
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the same cache without deleting it, so points written by an earlier instance stay
     * readable. The file is created only if absent.
     */
    public FileCacheUtil(boolean needClear) {
        file = new File(getDir(), "action.cache");

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates VHealth/Action on first use.
     */
    private File getDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VHealth/Action");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens the file in append mode for each point, so earlier points are kept. Failures are
     * printed and the point is dropped.
     */
    public synchronized void write(Point entry) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file, true);
            writeString(outputStream, entry.getRecord_time());
            writeString(outputStream, Double.toString(entry.getLat()));
            writeString(outputStream, Double.toString(entry.getLon()));
            outputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout is one prefix byte holding t.length(), followed by the UTF-8 bytes. For example,
     * "31.5" is stored as byte 4 and then four bytes. OutputStream.write(int) keeps only the low 8
     * bits of the prefix.
     */
    private void writeString(OutputStream outputStream, String t) throws UnsupportedEncodingException, IOException {
        writeByte(outputStream, t.length());

        outputStream.write(t.getBytes("utf8"));
    }

    private void writeByte(OutputStream outputStream, int i) throws IOException {
        outputStream.write(i);
    }


    private String ReadString(InputStream inputStream) throws IOException {
        int length = ReadByte(inputStream);

        String result = null;
        // InputStream.read returns -1 at end of stream, which comes back as null and ends the loop
        // in getAllPoint.
        if (length == -1) {

        } else {
            byte[] read = new byte[length];

            length = inputStream.read(read);

            result = new String(read, "utf8");
        }

        return result;
    }

    private int ReadByte(InputStream inputStream) throws IOException {
        return inputStream.read();
    }

    public synchronized ArrayList<Point> getAllPoint() {
        ArrayList<Point> result = new ArrayList<Point>();

        // An IOException ends reading quietly and returns the points gathered so far;
        // try-with-resources closes the stream.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            String recordTime;
            while ((recordTime = ReadString(inputStream)) != null) {
                Point point = new Point();
                point.setRecord_time(recordTime);
                point.setLat(Double.valueOf(ReadString(inputStream)));
                point.setLon(Double.valueOf(ReadString(inputStream)));
                result.add(point);
            }
        } catch (IOException e) {
        }

        return result;
    }
    
    /**
     * Empties the cache by deleting the file and creating a new empty one at the same path.
     */
    public synchronized void deleteFile()
    {
    	if (file.exists())
		{
			file.delete();
		}
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    }


}
