/*
 * Loads two MIDI tracks and eleven AMR effects from /sound into byte arrays, builds one media
 * Player per clip, and tracks the clip most recently started. loadAll must run before any play
 * call; releasePlayers discards every Player, so loadAll is needed again afterwards. Music and
 * effects share one index space: 0 and 1 are music, and an effect index minus MUSIC_COUNT selects
 * its player. The play methods and stopAll use currentType, currentIndex and currentState to stop
 * the previous clip, and resumeIfPaused uses them to restart music.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import mwnw.duke2.Duke2;

public final class SoundManager {
    public static byte TYPE_NONE;
    public static byte TYPE_MIDI;
    public static byte TYPE_AMR;
    public static byte STATE_STOPPED;
    public static byte STATE_PAUSED;
    public static byte SFX_PRIORITY_LOW;
    public static byte SFX_PRIORITY_MID;
    public static byte SFX_PRIORITY_HIGH;
    /**
     * These counts equal the lengths of MUSIC_FILES and SFX_FILES and size the data and player
     * arrays, so adding a file means raising its count.
     */
    public static byte MUSIC_COUNT;
    public static byte SFX_COUNT;
    private static String[] MUSIC_FILES;
    private static String[] SFX_FILES;
    private static Player[] musicPlayers;
    private static Player[] sfxPlayers;
    private static byte[][] musicData;
    private static byte[][] sfxData;
    public static int currentType;
    public static int currentIndex;
    /**
     * Set to -1 after music starts, to 1 after an effect starts and to STATE_STOPPED after a
     * failed effect; resumeIfPaused acts only on -1.
     */
    public static int currentState;
    private static long lastSfxTime;

    static {
        SoundManager.TYPE_NONE = 0;
        SoundManager.TYPE_MIDI = 1;
        SoundManager.TYPE_AMR = 2;
        SoundManager.STATE_STOPPED = 0;
        SoundManager.STATE_PAUSED = 2;
        SoundManager.SFX_PRIORITY_LOW = 5;
        SoundManager.SFX_PRIORITY_MID = 6;
        SoundManager.SFX_PRIORITY_HIGH = 7;
        SoundManager.MUSIC_COUNT = 2;
        SoundManager.SFX_COUNT = 11;
        SoundManager.MUSIC_FILES = new String[] { "intro.mid", "briefing.mid" };
        SoundManager.SFX_FILES = new String[] { "pfire.amr", "pfire3.amr", "pfire4.amr", "item.amr", "pig_dy.amr", "ddie1.amr",
                "flame_thrower.amr", "hail01.amr", "waitin03.amr", "letgod01.amr", "sukit01.amr" };
        SoundManager.musicPlayers = null;
        SoundManager.sfxPlayers = null;
        SoundManager.musicData = new byte[SoundManager.MUSIC_COUNT][];
        SoundManager.sfxData = new byte[SoundManager.SFX_COUNT][];
        SoundManager.currentType = SoundManager.TYPE_NONE;
        SoundManager.currentIndex = -1;
        SoundManager.currentState = SoundManager.STATE_STOPPED;
        SoundManager.lastSfxTime = 0L;
    }

    /**
     * Each clip is tried on its own, so a missing or broken file only makes the result false while
     * the other clips still load.
     */
    public static boolean loadAll() {
        boolean result = true;
        SoundManager.musicPlayers = new Player[SoundManager.MUSIC_COUNT];
        for (int i = 0; i < SoundManager.MUSIC_COUNT; i++) {
            try {
                SoundManager.musicData[i] = readResource("/sound/" + SoundManager.MUSIC_FILES[i]);
                createPlayer(i, SoundManager.TYPE_MIDI);
                if (SoundManager.musicPlayers[i] == null) {
                    result = false;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        SoundManager.sfxPlayers = new Player[SoundManager.SFX_COUNT];
        for (int i = 0; i < SoundManager.SFX_COUNT; i++) {
            try {
                SoundManager.sfxData[i] = readResource("/sound/" + SoundManager.SFX_FILES[i]);
                createPlayer(i, SoundManager.TYPE_AMR);
                if (SoundManager.sfxPlayers[i] == null) {
                    result = false;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    private static void createPlayer(final int index, final byte type) {
        ByteArrayInputStream stream = null;
        try {
            if (type == SoundManager.TYPE_MIDI) {
                stream = new ByteArrayInputStream(SoundManager.musicData[index]);
                // The MIME strings choose the decoder, and the stream is closed in finally
                // whichever branch ran.
                SoundManager.musicPlayers[index] = Manager.createPlayer(stream, "audio/midi");
            }
            else if (type == SoundManager.TYPE_AMR) {
                stream = new ByteArrayInputStream(SoundManager.sfxData[index]);
                SoundManager.sfxPlayers[index] = Manager.createPlayer(stream, "audio/amr");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                stream.close();
            }
            catch (IOException ex) {}
        }
    }

    /**
     * Copies the resource in 1024-byte chunks until read returns 0 or -1. Returns null when the
     * resource is not found or reading throws before the copy completes.
     */
    static byte[] readResource(final String path) {
        byte[] byteArray = null;
        final InputStream resourceAsStream = Thread.currentThread().getClass().getResourceAsStream(path);
        if (resourceAsStream != null) {
            try {
                final byte[] buffer = new byte[1024];
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int read;
                while ((read = resourceAsStream.read(buffer)) > 0) {
                    stream.write(buffer, 0, read);
                }
                byteArray = stream.toByteArray();
                stream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    resourceAsStream.close();
                }
                catch (IOException ex) {}
            }
        }
        return byteArray;
    }

    /**
     * Each Player is stopped and closed in its own try, so one failure is logged and the rest are
     * still released; the arrays are then nulled.
     */
    public static void releasePlayers() {
        if (SoundManager.musicPlayers != null) {
            for (int i = 0; i < SoundManager.MUSIC_COUNT; ++i) {
                try {
                    SoundManager.musicPlayers[i].stop();
                    SoundManager.musicPlayers[i].close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                SoundManager.musicPlayers[i] = null;
            }
            SoundManager.musicPlayers = null;
        }
        if (SoundManager.sfxPlayers != null) {
            for (int i = 0; i < SoundManager.SFX_COUNT; ++i) {
                try {
                    SoundManager.sfxPlayers[i].stop();
                    SoundManager.sfxPlayers[i].close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                SoundManager.sfxPlayers[i] = null;
            }
            SoundManager.sfxPlayers = null;
        }
    }

    public static void playMusic(final int index) {
        if (!Globals.soundEnabled) {
            return;
        }
        // Replaying the current track skips stopAll and prefetch: it stops, rewinds and restarts
        // the same player, and on any error simply stops it.
        if (SoundManager.currentType == SoundManager.TYPE_MIDI && index == SoundManager.currentIndex) {
            try {
                SoundManager.musicPlayers[index].stop();
                SoundManager.musicPlayers[index].setLoopCount(-1);
                SoundManager.musicPlayers[index].setMediaTime(0L);
                SoundManager.musicPlayers[index].start();
                return;
            }
            catch (Exception ex) {
                stopAll();
                return;
            }
        }
        stopAll();
        try {
            SoundManager.musicPlayers[index].prefetch();
            // A loop count of -1 repeats the track until it is stopped. The tracking fields change
            // only after start succeeds; on failure they still describe the previous clip.
            SoundManager.musicPlayers[index].setLoopCount(-1);
            SoundManager.musicPlayers[index].setMediaTime(0L);
            SoundManager.musicPlayers[index].start();
            SoundManager.currentType = SoundManager.TYPE_MIDI;
            SoundManager.currentIndex = index;
            SoundManager.currentState = -1;
        }
        catch (Exception ex2) {}
    }

    /**
     * The second argument is ignored.
     */
    public static void playSfx(final int index, final int unused) {
        playSfxThrottled(index);
    }

    public static void playSfxThrottled(final int index) {
        if (Globals.soundEnabled) {
            final long now = System.currentTimeMillis();
            // at most one effect every 500 ms
            if (now - SoundManager.lastSfxTime < 500L) {
                return;
            }
            // The time is stamped before playing, so a failed attempt still blocks effects for the
            // next 500 ms.
            SoundManager.lastSfxTime = now;
            // Example: index 8 gives sfxIndex 6, which is flame_thrower.amr; valid effect indices
            // are 2 to 12.
            final int sfxIndex = index - SoundManager.MUSIC_COUNT;
            try {
                // The same effect is only stopped and rewound; for a different clip, stopAll halts
                // the old one and this player is prefetched first.
                if (index == SoundManager.currentIndex) {
                    SoundManager.sfxPlayers[sfxIndex].stop();
                }
                else {
                    stopAll();
                    SoundManager.sfxPlayers[sfxIndex].prefetch();
                }
                SoundManager.sfxPlayers[sfxIndex].setMediaTime(0L);
                SoundManager.sfxPlayers[sfxIndex].start();
                SoundManager.currentType = SoundManager.TYPE_AMR;
                SoundManager.currentIndex = index;
                SoundManager.currentState = 1;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // After a failure nothing is tracked, so stopAll does nothing and resumeIfPaused
                // will not restart music.
                SoundManager.currentType = SoundManager.TYPE_NONE;
                SoundManager.currentIndex = -1;
                SoundManager.currentState = SoundManager.STATE_STOPPED;
            }
        }
    }

    public static void vibrate(final int duration) {
        if (Globals.vibrationEnabled) {
            Display.getDisplay(Duke2.dukeMidlet).vibrate(duration);
        }
    }

    /**
     * Only the tracked clip is stopped, and the tracking fields are left unchanged, which lets
     * resumeIfPaused later restart the last music track.
     */
    public static void stopAll() {
        try {
            if (SoundManager.currentIndex != -1) {
                if (SoundManager.currentType == SoundManager.TYPE_MIDI) {
                    SoundManager.musicPlayers[SoundManager.currentIndex].stop();
                }
                else if (SoundManager.currentType == SoundManager.TYPE_AMR) {
                    SoundManager.sfxPlayers[SoundManager.currentIndex - SoundManager.MUSIC_COUNT].stop();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Goes through playMusic's same-track branch, which restarts the track from the beginning.
     */
    public static void resumeIfPaused() {
        if (!Globals.soundEnabled || SoundManager.currentIndex < 0 || SoundManager.currentState != -1) {
            return;
        }
        playMusic(SoundManager.currentIndex);
    }
}
