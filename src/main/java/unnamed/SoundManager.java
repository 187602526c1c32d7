package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's looping music and its volume, from 0 to 100.
 */
public final class SoundManager {
	static Player player;

	static VolumeControl volumeControl;

	static int volume;

	/**
	 * Loads /res/music/music&lt;index&gt;.mid into a looping player, ready to start.
	 */
	static void init(int index) {
		try {
			InputStream in = "".getClass().getResourceAsStream(new StringBuffer().append("/res/music/music").append(index).append(".mid").toString());
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(-1);
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			in.close();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("load music ex = ").append(ex).toString());
		}
	}

	/**
	 * Starts the music at the current volume, or stops it.
	 */
	static void setPlaying(boolean playing) {
		try {
			if (playing) {
				player.start();
				volumeControl.setLevel(volume);
			} else {
				player.stop();
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("play music ex = ").append(ex).toString());
		}
	}

	/**
	 * Moves the volume by step, kept within 0 to 100.
	 */
	static void adjustVolume(int step) {
		volume = Math.max(0, Math.min(100, volume + step));
		volumeControl.setLevel(volume);
	}
}
