/*
 * Wraps a full-screen LCDUI canvas around one Screen. It forwards size, visibility, key and
 * pointer events to that Screen and paints it, or paints a centred loading message until the
 * Screen is visible, sized and Screen.running is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * LCDUI canvas subclass that relays all events to the host Screen class.
 */
final class CanvasHost extends Canvas {

    private static final String loadingText = LabelStore.get("shGUIMsgLoading");
    private Display display;
    private Screen host;

    public CanvasHost(final Display display, final Screen host) {

        this.display = display;
        this.host = host;
        this.setFullScreenMode(true);
    }

    public final void paint(final Graphics g) {
        try {
            // All three conditions must hold; otherwise the canvas is filled with a plain
            // background and the loading text is drawn at mid-height.
            if (this.host.visible && this.host.sized && Screen.running) {
                this.host.paint(g, true);
            } else {
                g.setColor(0xE9F5FF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0x4086BE);
                g.setFont(Screen.smallFont);
                g.drawString(loadingText, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            }
            // Leaves the clip at the host's bounds once painting is done.
            g.setClip(this.host.x, this.host.y, this.host.width, this.host.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void sizeChanged(final int newWidth, final int newHeight) {
        this.host.setBounds(0, 0, newWidth, newHeight);
        this.host.refresh();
    }

    protected final void showNotify() {
        // Bounds are taken from the canvas only on the first showing; later size changes come
        // through sizeChanged.
        if (!this.host.sized) {
            this.host.setBounds(0, 0, super.getWidth(), super.getHeight());
        }
        this.host.setVisible(true);
        this.host.setActive(true);
        this.host.refresh();
    }

    protected final void hideNotify() {
        // Resets the host's key thread before deactivating, so no key handling carries over while
        // the canvas is hidden.
        this.host.keyThread.reset();
        this.host.setActive(false);
        this.host.setVisible(false);
    }

    protected final void keyReleased(final int keyCode) {
        // The key code is dropped; the host is only told that a key was released.
        this.host.onKeyReleased();
    }

    protected final void keyPressed(final int keyCode) {
        this.host.handleKey(keyCode);
    }

    protected final void keyRepeated(final int keyCode) {
        this.host.onKeyRepeated(keyCode);
    }

    protected final void pointerPressed(final int x, final int y) {
        this.host.onPointerPressed(x, y);
    }

    protected final void pointerReleased(final int x, final int y) {
        this.host.onPointerReleased(x, y);
    }

    protected final void pointerDragged(final int x, final int y) {
        this.host.onPointerDragged(x, y);
    }

    /**
     * Makes this canvas the current displayable on the stored Display.
     */
    protected final void show() {
        this.display.setCurrent(this);
    }
}
