package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone as raw PCM (16 kHz, 16-bit, mono, little-endian) into rawPath and encodes it
 * into mp3Path with jump3r, a pure-Java LAME port. While recording, each buffer read posts
 * what=10001 with the volume (mean absolute sample value / 10, an Integer) to the handler.
 */
public class AudioRecorder2Mp3Util {
	private static final int MSG_VOLUME = 10001;
	private static final int SAMPLE_RATE = 16000;
	private static final int MP3_BITRATE = 32; // kbit/s, enough for speech

	private final String rawPath;
	private final String mp3Path;
	private final Handler handler;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * This is written by the caller's thread and read in the record thread's loop, so it must be
	 * volatile for the loop to see the stop.
	 */
	private volatile boolean isRecording = false;

	/**
	 * The activity is the screen that records; the messages go to its handler.
	 */
	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path, Handler handler) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		this.handler = handler;
	}

	/**
	 * Starts recording into the raw file, anew, on a background thread. A second call while recording
	 * does nothing.
	 */
	public void startRecording() {
		if (isRecording) {
			return;
		}
		// rawPath must name a directory as well as a file, because getParentFile() returns null
		// for a bare name.
		new File(rawPath).getParentFile().mkdirs();
		// About a tenth of a second a read, so the volume is posted about ten times a second.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
		// The recorder is reused until close(), and it keeps the buffer size from its first
		// creation.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
		// With the 0.1 s floor, the buffer is 3200 bytes, which is 1600 shorts of 2 bytes each.
		final short[] buffer = new short[bufferSize / 2];
		// The recorder is started before the flag and thread, so the first read already has audio.
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				writeRawFile(buffer);
			}
		};
		recordThread.start();
	}

	private void writeRawFile(short[] buffer) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates the file, so each recording replaces the previous raw
			// data.
			out = new FileOutputStream(rawPath);
			byte[] bytes = new byte[buffer.length * 2];
			while (isRecording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read <= 0) {
					break; // the recorder failed or was stopped
				}
				long sum = 0;
				for (int i = 0; i < read; i++) {
					// Low byte first (little-endian), matching bigEndian=false in the encoder's
					// format.
					bytes[2 * i] = (byte) buffer[i];
					bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
					sum += Math.abs(buffer[i]);
				}
				out.write(bytes, 0, read * 2);
				// read > 0 here, so there is no division by zero. For example, samples 100 and
				// -300 give 400 / 2 / 10 = 20.
				Message msg = handler.obtainMessage(MSG_VOLUME, Integer.valueOf((int) (sum / read / 10)));
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops recording, waits for the raw file to be complete and encodes it into the MP3 file. It takes
	 * a while, so callers run it off the main thread. No volume message comes after it.
	 */
	public void stopRecordingAndConvertFile() {
		if (isRecording) {
			endRecordThread();
			audioRecord.stop();
			// Cleared after the join, when no further volume message can be posted.
			handler.removeMessages(MSG_VOLUME);
		}
		// This runs even when not recording and encodes whatever raw file already exists. It
		// returns quietly if there is none.
		convertToMp3();
	}

	private void endRecordThread() {
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the record thread may still be running when this
			// returns.
			Thread.currentThread().interrupt();
		}
	}

	private void convertToMp3() {
		File raw = new File(rawPath);
		if (!raw.exists()) {
			return;
		}
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(raw);
			out = new FileOutputStream(mp3Path);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int read;
			while ((read = in.read(pcm)) > 0) {
				// Odd trailing bytes are dropped to keep whole 16-bit samples. For example, a read
				// of 4097 encodes 4096, and the leftover byte is lost.
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read - read % 2, mp3));
			}
			// encodeFinish flushes the frames still buffered in the encoder.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The encoder is closed even when reading or writing fails.
			encoder.close();
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes by flags: 1 the raw file, 2 the MP3 file, 3 both.
	 */
	public void cleanFile(int flags) {
		// This is a bit mask, so 0 deletes nothing and higher bits are ignored.
		if ((flags & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((flags & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/**
	 * Releases the microphone; a recording still running is stopped first.
	 */
	public void close() {
		if (isRecording) {
			endRecordThread();
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
