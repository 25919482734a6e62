package velravo.vhs.healthrun.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one chat voice clip at a time. Called on the main thread, so MediaPlayer's events, and with
 * them the callbacks, come on the main thread too.
 */
public class VoiceViewUtil {
	/**
	 * start() when the clip starts playing; complete() when it ends, fails or is stopped.
	 */
	public interface onComplete {
		void start();

		void complete();
	}

	private static MediaPlayer player;
	private static onComplete callback;

	/**
	 * Plays the voice file at url (sic: "play"), stopping the clip before it first.
	 */
	public static void paly(String url, final onComplete onComplete) {
		// Fires complete() for the previous clip before the new callback is stored.
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		callback = onComplete;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				// Events from a player that has since been replaced or released are dropped.
				if (player == mp) {
					mp.start();
					onComplete.start();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (player == mp) {
					stop();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (player == mp) {
					stop();
				}
				// Returning true keeps MediaPlayer from also calling onCompletion after the error.
				return true;
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stop();
		}
	}

	/**
	 * Stops and releases the current clip, if any, and tells its callback complete().
	 */
	public static void stop() {
		if (player == null) {
			return;
		}
		player.release();
		player = null;
		onComplete done = callback;
		callback = null;
		// Fields are cleared first, so a callback that calls paly() or stop() again finds no old
		// player.
		done.complete();
	}
}
