/*
 * Labelled check box, drawn as an on or off image with bold text beside it. A tap or a fire or
 * enter key flips the state. When an AccountListScreen is set as row listener, its onRowSwitch is
 * asked first and can refuse the flip. Changing the state or the label repaints the parent only
 * while the box is visible.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Checkbox extends ScreenItem {

    private Font font;
    private String label = "";
    private boolean checked;
    /**
     * Optional gate for toggles; while null, every tap or toggle key flips the box.
     */
    private AccountListScreen rowListener;

    public Checkbox(Component parent, String label) {
        super(parent);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.checked = false;
        this.label = label.toString();
    }

    protected final void layout(int width, int height) {
        synchronized (lock) {
            this.width = width;
            // Height is the font height plus 4, with a floor of 20: a 14 px font gives 20 and an
            // 18 px font gives 22.
            this.height = font.getHeight() > 16 ? font.getHeight() + 4 : 20;
            this.sized = true;
        }
    }

    protected final void paint(Graphics g, boolean clear) {
        synchronized (lock) {
            // Before layout the height is not set, so nothing is drawn.
            if (!sized) {
                return;
            }
            g.clipRect(x + paddingX, y, width - 2 * paddingX, height);
            g.setColor(0x333333);
            g.setFont(font);

            g.drawString(label, x + 23, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);

            if (checked) {
                g.drawImage(Theme.imgCheckboxOn, x + 5, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(Theme.imgCheckboxOff, x + 5, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    protected final void onPointerReleased(int x, int y) {
        if (rowListener == null || rowListener.onRowSwitch(this)) {
            setChecked(!checked);
        }
    }

    protected final boolean handleKey(int keyCode) {
        // The general listener sees the key first and can consume it.
        if (this.listener != null && this.listener.interceptKey(keyCode)) {
            return true;
        }
        // Fire, select and enter keys toggle the box
        switch (keyCode) {
            case -5:
            case -42:
            case 13:
            case 10:
                if (rowListener == null || rowListener.onRowSwitch(this)) {
                    setChecked(!checked);
                }
                // These keys count as handled even when the row listener refuses the toggle.
                return true;
        }
        return false;
    }

    public final void setListener(AccountListScreen listener) {
        this.rowListener = listener;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        if (visible) {
            parent.refresh();
        }
    }

    public final void setLabel(String label) {
        this.label = label.toString();
        if (visible) {
            parent.refresh();
        }
    }
}
