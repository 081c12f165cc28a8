/*
 * Keeps static arrays of music and effect clips, which loadClips builds with names taken from
 * their indices. Play requests check MainCanvas.particles.soundToggles, index 0 for effects and 1
 * for music, before touching a clip. loadClips must run first, because playMusic's range check and
 * stopMusic read musicClips without a null check.
 */
package app.map;

import com.code.main.MainCanvas;

import javax.microedition.media.Player;

public final class SoundManager {
    public static float sfxVolume = 0.0f;
    public static float musicVolume = 0.0f;
    private static SoundClip[] sfxClips = null;
    private static SoundClip[] musicClips = null;

    public static void loadClips(int musicCount, int sfxCount) {
        // Always seven music clips named 0 to 6 and 35 effect clips named 0 to 34. The two count
        // arguments are not used.
        musicClips = new SoundClip[7];

        for (int i = 0; i < musicClips.length; i++) {
            musicClips[i] = new SoundClip(String.valueOf(i), true);
        }

        sfxClips = new SoundClip[35];
        for (int i = 0; i < sfxClips.length; i++) {
            sfxClips[i] = new SoundClip(String.valueOf(i), false);
        }

        System.gc();
    }

    public static void playSfx(int clipId, float volume) {
        // After loading, clipId must be within 0..34, since only a null array or clip is checked.
        if (MainCanvas.particles.soundToggles[0] && sfxClips != null && sfxClips[clipId] != null) {
            try {
                SoundClip clip = sfxClips[clipId];
            } catch (IllegalStateException e) {
            }
        }
    }

    public static void playMusic(int clipId, float volume, boolean loop) {
        if (MainCanvas.particles.soundToggles[1]) {
            if (musicClips != null) {
                for (int i = 0; i < musicClips.length; i++) {
                    if (musicClips[i] != null) {
                        Player player = musicClips[i].player;
                    }
                }
            }
            // Out-of-range ids are ignored: id 7 with seven clips does nothing.
            if (clipId >= 0 && clipId <= musicClips.length - 1) {
                try {
                    SoundClip clip = musicClips[clipId];
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    public static void stopMusic() {
        SoundClip clip;
        for (int i = 0; i < musicClips.length; i++) {
            if ((clip = musicClips[i]).player != null) {
            }
        }
    }

    public static void releaseSfx() {
        if (sfxClips != null) {
            for (int i = 0; i < sfxClips.length; i++) {
                if (sfxClips[i] != null && sfxClips[i].player != null) {
                }
            }
        }
    }
}
