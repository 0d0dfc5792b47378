import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music through MMAPI: one player at a time, playing the MIDI resource "/<name>.mid".
 * Tracks are named by number (0 menus, 1 play, 2 level complete, 3 level failed).
 */
public final class SoundManager
{
    private Player player;
    private String playing;

    // True when the game ships the sound of that name.
    public static boolean isOn(final String name)
    {
        // Only tests that the resource exists; the stream is closed again at once.
        final InputStream in = SoundManager.class.getResourceAsStream("/" + name + ".mid");
        if (in == null) {
            return false;
        }
        try {
            in.close();
        }
        catch (Exception e) {
        }
        return true;
    }

    // Stops what plays and starts the track; loopCount -1 loops for ever. False when it could not start.
    public boolean play(final int track, final int loopCount)
    {
        return this.start(Integer.toString(track), loopCount);
    }

    public void play(final String name)
    {
        // Plays the track once and ignores whether it started.
        this.start(name, 1);
    }

    public void stop(final String name)
    {
        // Stops only when this name is the one playing; another track keeps playing.
        if (name.equals(this.playing)) {
            this.stopAll();
        }
    }

    public void stopAll()
    {
        if (this.player != null) {
            // stop can throw in some player states; close and the clearing run regardless.
            try {
                this.player.stop();
            }
            catch (Exception e) {
            }
            this.player.close();
            this.player = null;
            this.playing = null;
        }
    }

    private boolean start(final String name, final int loopCount)
    {
        // The old player is closed first, so at most one player is ever open.
        this.stopAll();
        try {
            this.player = Manager.createPlayer(SoundManager.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
            this.player.realize();
            // The loop count is set before start because a started player rejects it; 1 plays once
            // and -1 loops.
            this.player.setLoopCount(loopCount);
            this.player.start();
            this.playing = name;
            return true;
        }
        catch (Exception e) {
            // playing is still null from stopAll, so a failed start reads as stopped.
            this.player = null;
            return false;
        }
    }
}
