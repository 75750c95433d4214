/*
 * A SoundSplash preset that pairs the theme's error icon with the error sound resource.
 */
package unnamed;

public final class ErrorSound extends SoundSplash{
    public ErrorSound() {
        this.icon=Theme.imgErrorIcon;
        this.soundPath="/shm/mobile/shGUI/res/snd/sndError.wav";
    }
}
