/*
 * Draws a status strip holding an optional icon and a line of text clipped to the right of the
 * icon. When the strip is visible and the text plus margins is wider than the strip, updateMarquee
 * sets state 1 and queues the item on one ConnectionMonitor thread, which is created and started
 * lazily and shared by all instances. Otherwise state and offset go back to 0. Layout, visibility,
 * icon and text changes each re-run updateMarquee, and setText also resets the scroll to the
 * start.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * One-line status bar: an icon and a text that scrolls back and forth when it is wider than the line.
 */
public final class LinkItem extends ScreenItem {
    private static final int STEP = 12;
    private static ConnectionMonitor marquee;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Image icon;
    private String text = "";
    private int offset;
    // marquee direction: 1 forward, -1 backward, 0 still
    int state;

    public LinkItem(Component parent) {
        super(parent);
        selectable = false;
    }

    protected final void layout(int width, int height) {
        synchronized (lock) {
            this.width = width;
            // Never under 16 pixels: a 13-pixel font gives 16 + 4 = 20.
            this.height = (font.getHeight() > 16 ? font.getHeight() : 16) + 4;
            sized = true;
        }
        updateMarquee();
    }

    protected final void paint(Graphics g, boolean clear) {
        if (!sized) {
            return;
        }
        synchronized (lock) {
            g.clipRect(x, y, width, height);
            g.setColor(Theme.colorMenu);
            g.fillRect(x, y, width, height);
            g.setColor(Theme.colorDisabled);
            g.drawLine(x, y + height - 1, x + width, y + height - 1);
            int textX = x + 2;
            if (icon != null) {
                g.drawImage(icon, textX, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
                textX += icon.getWidth() + 2;
            }
            g.clipRect(textX, y, x + width - textX, height);
            g.setColor(Theme.colorTitle);
            g.setFont(font);
            g.drawString(text, textX - offset, y + height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    protected final void setVisible(boolean visible) {
        super.setVisible(visible);
        updateMarquee();
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
        updateMarquee();
        refresh();
    }

    public final void setText(String text) {
        this.text = text;
        offset = 0;
        updateMarquee();
        refresh();
    }

    private int overflow() {
        // Returns how many pixels the content exceeds the strip by: the text width plus 4 without
        // an icon, or plus the icon width and 6 with one, minus the width. For example, 150 + 20 +
        // 6 - 160 = 16.
        return font.stringWidth(text) + (icon == null ? 4 : icon.getWidth() + 6) - width;
    }

    private void updateMarquee() {
        if (!sized) {
            return;
        }
        synchronized (LinkItem.class) {
            if (marquee == null) {
                marquee = new ConnectionMonitor();
                marquee.start();
            }
        }
        marquee.dequeue(this);
        if (visible && overflow() > 0) {
            state = 1;
            marquee.enqueue(this);
        } else {
            state = 0;
            offset = 0;
        }
    }

    final boolean scrollForward() {
        // Moves 12 pixels a step and may pass the overflow by less than one step: an overflow of
        // 16 stops at offset 24.
        if (offset >= overflow()) {
            return false;
        }
        offset += STEP;
        refresh();
        return true;
    }

    final boolean scrollBackward() {
        if (offset <= 0) {
            return false;
        }
        // Clamped at 0 so the text ends back at its left edge.
        offset = offset > STEP ? offset - STEP : 0;
        refresh();
        return true;
    }
}
