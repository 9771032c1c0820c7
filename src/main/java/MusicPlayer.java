/*
 * Wraps one MMAPI Player that plays a resource on loop while sound is enabled. The constructor
 * creates and realizes it once; play starts it at full volume, and stop halts it and rewinds it to
 * the start.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	public Player player;

	public MusicPlayer(String resourcePath, String contentType) {
		this.player = createPlayer(resourcePath, contentType);
	}

	private Player createPlayer(String resourcePath, String contentType) {
		// Both exceptions are swallowed. If opening or creating fails, null is returned and play
		// and stop do nothing; if only realize fails, the unrealized player is returned.
		Player player = null;
		try {
			Class owner = getClass();
			InputStream inputStream = GameCanvas.openResource(owner, resourcePath);
			player = Manager.createPlayer(inputStream, contentType);
			player.realize();
		} catch (MediaException e) {
		} catch (IOException e) {
		}
		return player;
	}

	public final void play() {
		// A running player is not restarted.
		if (!GameCanvas.soundOn || this.player == null || this.player.getState() == Player.STARTED) {
			return;
		}
		setVolume(100);
		try {
			// -1 loops indefinitely. It is set here, while the player is not started, as MMAPI
			// requires.
			this.player.setLoopCount(-1);
			this.player.start();
		} catch (MediaException e) {
		}
	}

	public final void stop() {
		// PREFETCHED is the state a started player returns to after stop.
		if (this.player == null || this.player.getState() == Player.PREFETCHED) {
			return;
		}
		try {
			this.player.stop();
			// Rewind so the next play starts from the beginning.
			this.player.setMediaTime(0L);
		} catch (MediaException e) {
		}
	}

	private void setVolume(int volume) {
		VolumeControl volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
		volumeControl.setLevel(volume);
	}
}
