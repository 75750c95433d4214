package unnamed;

public final class ErrorSound extends SoundSplash{
    public ErrorSound() {
        this.image2=Theme.imgIconImage;
        this.soundPath="/shm/mobile/shGUI/res/snd/sndError.wav";
    }
}
