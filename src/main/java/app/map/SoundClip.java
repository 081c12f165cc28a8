/*
 * Holds a sound's music flag and a Player reference. The constructor picks an .mp3 name for music
 * and a .wav name otherwise.
 */
package app.map;

import javax.microedition.media.Player;

public final class SoundClip {
    private boolean isMusic;
    public Player player;

    public SoundClip(String name, boolean isMusic) {
        this.isMusic = isMusic;
        try {
            if (isMusic) {
                String fileName = name + ".mp3";
            } else {
                String fileName = name + ".wav";
            }
        } catch (Exception e) {}
    }
}
