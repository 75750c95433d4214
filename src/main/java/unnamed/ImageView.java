/*
 * Full-screen view of a CameraScreen snapshot. loadImage shows the view, decodes the snapshot
 * bytes and, when the picture is larger than the view, shrinks it by nearest-neighbour sampling
 * before storing it back on the screen. paint shows a wait message until a stored image exists.
 * The back item is the default command, and commands go to the camera screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageView extends ScreenItem {

    private MenuItem imageHolder;
    private CameraScreen source;

    public ImageView(CameraScreen screen) {
        super(display);
        this.source = screen;
        imageHolder = new MenuItem(this, CameraScreen.getBackLabel());
        this.title = CameraScreen.getTitleText();
        this.addCommand(CameraScreen.getAcceptCommand(screen));
        setDefaultCommand(imageHolder);
        this.commandListener = CameraScreen.getSelf(screen);
    }

    protected final void layout(int width, int height) {
        this.width = width;
        this.height = height;
        this.sized = true;
    }

    public final void loadImage() {
        // Clearing the stored image first makes paint show the wait text while decoding and
        // scaling run.
        CameraScreen.setSnapshotImage(this.source, null);

        display.showScreen(this);
        Image image = Image.createImage(CameraScreen.getSnapshotBytes(this.source), 0, CameraScreen.getSnapshotBytes(this.source).length);

        // Images that fit are stored unscaled. Larger ones are resized to exactly the view's width
        // and height, so with both bounds set the aspect ratio is not kept.
        if (image.getWidth() > this.width || image.getHeight() > this.height) {
            int maxWidth = this.width;
            int maxHeight = this.height;

            int orgWidth = image.getWidth();
            int orgHeight = image.getHeight();
            // A bound of -1 is derived from the other so that the aspect ratio holds: width 176
            // with a 640x480 image gives height 176*480/640 = 132.
            if (maxHeight == -1) {
                maxHeight = maxWidth * orgHeight / orgWidth;
            } else if (maxWidth == -1) {
                maxWidth = maxHeight * orgWidth / orgHeight;
            }
            Image target = Image.createImage(maxWidth, maxHeight);

            Graphics targetGraphics = target.getGraphics();

            // Nearest-neighbour scaling, one clipped pixel at a time
            for (int y = 0; y < maxHeight; y++) {
                for (int x = 0; x < maxWidth; x++) {
                    targetGraphics.setClip(x, y, 1, 1);
                    // Drawing the whole source shifted by (dx, dy) through a 1x1 clip copies
                    // exactly source pixel (dx, dy). For example, x = 10, width 176 and source
                    // width 640 give dx = 6400/176 = 36.
                    int dx = x * orgWidth / maxWidth;
                    int dy = y * orgHeight / maxHeight;
                    targetGraphics.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
                }
            }
            // createImage(target) turns the scaled buffer into an immutable image.
            CameraScreen.setSnapshotImage(source, Image.createImage(target));
            System.gc();

        } else {
            CameraScreen.setSnapshotImage(this.source, image);
        }
        this.refresh();
    }

    public final void paint(Graphics g, boolean clear) {
        g.setColor(0x101010);
        g.fillRect(x, y, width, height);
        if (CameraScreen.getSnapshotImage(source) == null) {
            g.setColor(0xff0000);
            g.drawString(CameraScreen.getWaitText(), x + width / 2, y + height / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // The snapshot is centred; a smaller image leaves the dark fill showing around it.
        g.drawImage(CameraScreen.getSnapshotImage(source), x + width / 2, y + height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
}
