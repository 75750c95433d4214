/*
 * Draws a framed block with a bold title line over a RichTextBox, with an optional icon drawn to
 * the left of the frame. The frame, title and box start at textX, which moves right by the icon
 * width plus an 8-pixel gap while the icon is shown. layout sizes the inner box and then the panel
 * height, setPosition2 places the box under the title, and showIcon redoes that sizing and tells
 * the parent to lay out again. Size and position changes and painting synchronise on the shared
 * lock; the default command is a Copy item.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitledPanel extends Component {

    private RichTextBox passField;
    private Image icon;
    private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private int iconWidth = 0;
    private int iconGap = 0;
    private int textX;
    private boolean iconVisible = true;
    private int index;
    private static final String copyLabel = LabelStore.get("shGUICmdCopy");

    public TitledPanel(final Component parent, final String text, final int index) {
        super(parent);
        this.title = text;
        this.index = index;
        this.passField = new RichTextBox(this);

        this.passField.setPaddingY(0);
        this.passField.setPaddingX(0);
        this.paddingX = 4;
        this.paddingY = 2;

        // The Copy item becomes the default command; handleKey copies the box text when it gets
        // key code -7.
        this.setDefaultCommand(new MenuItem(this, copyLabel));
    }

    /**
     * The inner box gets the width left after the icon area and side padding, and the height left
     * after the title line and three vertical paddings.
     */
    protected final void layout(final int width, final int height) {
        synchronized (this.lock) {
            this.width = width;
            this.passField.layout(width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, height - labelFont.getHeight() - 3 * this.paddingY);
            this.updateHeight();
            this.sized = true;
        }
    }

    /**
     * Height is the title line, the box, both vertical paddings and 2 more pixels, but never under
     * 32. E.g. a title font of 14, a box of 30 and paddingY 2 give 14 + 30 + 4 + 2 = 50.
     */
    private void updateHeight() {
        synchronized (this.lock) {
            this.height = labelFont.getHeight() + this.passField.height + 2 * this.paddingY + 2;
            if (this.height < 32) {
                this.height = 32;
            }
        }
    }

    protected final void setPosition2(final int x, final int y) {
        synchronized (this.lock) {
            super.setPosition2(x, y);
            this.textX = x + this.iconWidth + this.iconGap;
            // The box starts below the title line at y + 2 * paddingY plus the font height,
            // indented by paddingX from textX.
            this.passField.setPosition2(this.textX + this.paddingX, y + 2 * this.paddingY + labelFont.getHeight());
        }
    }

    /**
     * When the inner box reports a layout change, the panel height is recomputed and the parent is
     * told to lay out again.
     */
    protected final void onLayout() {
        this.updateHeight();
        this.parent.onLayout();
    }

    protected final void setActive(final boolean active) {
        super.setActive(active);
        this.passField.setActive(active);
    }

    protected final void setVisible(final boolean visible) {
        super.setVisible(visible);
        this.passField.setVisible(visible);
    }

    protected final void paintChild(final Graphics g, final ScreenItem child) {
        if (child == this.passField) {
            this.passField.paint(g, false);
        }
    }

    protected final void paint(final Graphics g, final boolean invoked) {
        g.clipRect(this.x, this.y, this.width, this.height);
        synchronized (this.lock) {
            // The plain frame is always drawn, and the focused frame is drawn over it while the
            // panel is active.
            Screen.drawTiledFrame(g, Theme.imgMessageFrame, this.textX, this.y, this.width - (this.iconWidth + this.iconGap), this.height);
            if (this.active) {
                Screen.drawTiledFrame(g, Theme.imgFocusedMessageFrame, this.textX, this.y, this.width - (this.iconWidth + this.iconGap), this.height);
            }

            // The pointer image is drawn right-aligned against the frame's left edge, with the
            // icon in the panel's top-left corner.
            if (this.icon != null && this.iconVisible) {
                g.drawImage(Theme.imgMessagePointer, this.textX + 1, this.y + 8, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(this.icon, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            }
            g.clipRect(this.x, this.y, this.width - this.passField.paddingX - 2, this.height);

            g.setColor(Theme.colorHighlight);
            g.setFont(labelFont);
            g.drawString(this.title, this.textX + this.paddingX + 2, this.y + this.paddingY + 2, Graphics.TOP | Graphics.LEFT);
            this.passField.paint(g, true);
        }
    }

    public final void refresh() {
        this.parent.refresh();
    }

    protected final boolean handleKey(final int key) {
        // Key code -7 puts the box text on the shared Settings clipboard; every other key goes to
        // the box.
        if (key == -7) {
            Settings.clipboard = this.passField.getText();
            return true;
        }

        return this.passField.handleKey(key);
    }

    protected final void onPointerDragged(final int x, final int y) {
        this.passField.onPointerDragged(x, y);
    }

    protected final void onPointerPressed(final int x, final int y) {
        this.passField.onPointerPressed(x, y);
    }

    public final int getHeaderHeight() {
        return this.passField.getLineHeight();
    }

    public final boolean isEmpty() {
        return this.passField.isEmpty();
    }

    public final void setHeaderHeight(final int num) {
        this.passField.setLineHeight(num);
    }

    public final void addImage(final Image img) {
        this.passField.appendImage(img);
    }

    public final void addText(final String s, final int maxHeight) {
        this.passField.appendColoredText(s, maxHeight);
    }

    /**
     * Stores the icon. While icons are shown, the first icon reserves its space through showIcon,
     * and later icons only trigger a repaint because the space is already reserved.
     */
    public final void setIcon(final Image b) {
        this.icon = b;
        if (this.iconVisible) {
            if (this.iconWidth == 0) {
                this.showIcon(true);
            } else {
                this.parent.refresh();
            }
        }
    }

    /**
     * Showing an icon reserves its width plus an 8-pixel gap and, once sized, narrows the inner
     * box to match; hiding it releases the space. If the panel is already sized, its height is
     * then recomputed and the parent is asked to lay out and repaint.
     */
    public final void showIcon(final boolean visible) {
        synchronized (this.lock) {
            if (visible && this.icon != null) {
                this.iconWidth = this.icon.getWidth();
                this.iconGap = 8;
                if (this.sized) {
                    this.passField.layout(this.width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, this.height);
                }
            } else {
                this.iconWidth = 0;
                this.iconGap = 0;
            }
        }
        if (this.sized) {
            this.updateHeight();
            this.parent.onLayout();
            this.parent.refresh();
        }
    }

    public final int getIndex() {
        return this.index;
    }
}
