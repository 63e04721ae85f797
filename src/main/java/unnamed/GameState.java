package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** The music: one track at a time, data/s<track>.mid, played through MMAPI. */
public final class GameState {

    private static final GameState instance = new GameState();

    public boolean soundOn;
    // 30 on, 0 off
    public byte volume;
    private int track;
    private boolean pending;
    private boolean loop;
    private Player player;

    public static GameState get() {
        return instance;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    // Marks the current track to be started by the next advance, looping or once
    public void setDirty(boolean loop) {
        this.loop = loop;
        pending = true;
    }

    // Called once a frame
    public void advance() {
        if (!pending) {
            return;
        }
        pending = false;
        if (!soundOn) {
            return;
        }
        reset();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/data/s" + track + ".mid"), "audio/midi");
            player.setLoopCount(loop ? -1 : 1);
            player.realize();
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
        } catch (Exception e) {
            // No sound device: the game goes on silent
            e.printStackTrace();
        }
    }

    // Stops and releases the player
    public void reset() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
