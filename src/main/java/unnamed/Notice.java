/*
 * Busy notice: a framed bold message centred on the display, with an animated cursor sprite below
 * it. show pushes the notice as a screen and starts a RepaintThread that animates it while it
 * shows. hide clears the flag and pops the screen, which lets the thread end and clear its own
 * reference. Calling show again while visible only replaces the text and re-centres the box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Notice extends ScreenItem {

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String message;
    private boolean showing;
    private RepaintThread thread;

    public Notice() {
        super(ScreenItem.display);
    }

    protected final void layout(int width, int height) {
        synchronized (lock) {
            int stringWidth = font.stringWidth(this.message);
            // Width is the message width plus 16, at least 32: widths of 10 and 16 give 32, and
            // 100 gives 116.
            this.width = 16 > stringWidth ? 32 : stringWidth + 16;
            // The extra 32 px beyond the font height leave room for the sprite under the text.
            this.height = 32 + font.getHeight();
            this.sized = true;
        }
    }

    protected final void setPosition2(int x, int y) {
        synchronized (lock) {
            // The given coordinates are ignored; the box is always centred on the display.
            super.setPosition2(display.x + (display.width - width) / 2,
                    display.y + (display.height - height) / 2);
        }
    }

    protected final void paint(Graphics g, boolean clear) {
        synchronized (lock) {
            if (!sized || !showing) {
                return;
            }
            // The clip covers the whole screen, not just the box.
            g.setClip(display.x, display.y, display.getScreenWidth(), display.getScreenHeight());

            Screen.drawTiledFrame(g, Theme.imgNoticeFrame, x, y, width, height);

            g.setColor(Theme.colorLink);
            g.setFont(font);
            // The text's bottom edge sits 4 px above the centre line; the sprite's top edge is on
            // the centre line, 8 px left of centre.
            g.drawString(message, x + width / 2, y + height / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
            Theme.cursorSprite.setPosition(x + width / 2 - 8, y + height / 2);
            Theme.cursorSprite.paint(g);
        }
    }

    public final synchronized void show(String message) {
        this.message = message;
        if (!showing) {
            showing = true;
            display.pushScreen(this);
            // A thread still running from an earlier showing is reused instead of starting a
            // second one.
            if (thread == null) {
                thread = new RepaintThread(this);
                thread.start();
            }
        } else {
            // While already showing, only resize to the new text and re-centre.
            layout(this.width, this.height);
            setPosition2(x, y);
        }
        display.refresh();
    }

    public final synchronized void hide() {
        showing = false;
        display.popScreen(this);
    }

    static boolean isShowing(Notice owner) {
        return owner.showing;
    }

    static void clearThread(Notice owner, RepaintThread thread) {
        // RepaintThread calls this as it exits, so the next show starts a new thread.
        owner.thread = null;
    }
}
