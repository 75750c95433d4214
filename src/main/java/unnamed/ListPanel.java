/*
 * Draws a scrollable list of text rows, each with an optional icon, and keeps one row selected.
 * Rows live in two parallel vectors, items and icons, that always change together. recalculate
 * derives the content size from the row count, and paint, scrollToSelection, scrollBy and the
 * pointer handlers all work from scrollOffset, which is zero or negative and shifts the content
 * upward. Keys and taps move the selection with wrap-around, and activating the selected row
 * passes its index to the handler's openEntry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListPanel extends Component implements IndexListener2 {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Vector items = new Vector();
    private Vector icons = new Vector();
    int scrollbarVisible = 0;
    /**
     * Rows are at least 18 pixels tall, or the font height plus 4 when that is larger.
     */
    int itemHeight = (this.font.getHeight() + 4 > 18) ? this.font.getHeight() + 4 : 18;
    /**
     * -1 means no row is selected; addItem selects row 0 when the first row arrives, and
     * clearItems sets -1 again.
     */
    int selectedIndex = -1;
    int scrollOffset = 0;
    /**
     * Bottom edge of the visible area in screen coordinates, set by setPosition2; paint and
     * scrollToSelection compare row positions against it.
     */
    int contentBottom;
    FileChooserForm handler;
    ScrollBar scrollBar = new ScrollBar(this);
    protected int contentWidth;
    protected int contentHeight;

    public ListPanel(final Component parent) {
        super(parent);
    }

    protected void layout(final int width, final int height) {
        this.width = width;
        this.height = height;
        this.recalculate();
        this.sized = true;
    }

    protected void setPosition2(final int x, final int y) {
        super.setPosition2(x, y);
        this.contentBottom = y + this.height;
    }

    /**
     * Content height is all rows plus top and bottom padding. When it exceeds the visible height,
     * 4 pixels are taken from the width for the scroll bar; e.g. 10 rows of 18 with paddingY 2
     * give 184, which in a height of 150 leaves contentWidth = width - 4.
     */
    protected void recalculate() {
        this.contentHeight = this.itemHeight * this.items.size() + (this.paddingY << 1);
        this.contentWidth = this.width;
        if (this.contentHeight > this.height) {
            this.contentWidth -= 4;
        }
    }

    protected void paint(final Graphics g, final boolean invoked) {
        if (!this.sized) {
            return;
        }

        g.clipRect(this.x, this.y, this.width, this.height);
        this.paintBackground(g);
        if (this.contentHeight > this.height) {
            this.paintScrollBar();
            this.scrollBar.paint(g);
        }

        // A second clip narrows drawing to the padded content area, so rows never paint over the
        // scroll bar strip.
        g.clipRect(this.x + this.paddingX, this.y + this.paddingY, this.contentWidth - 2 * this.paddingX, this.height - 2 * this.paddingY);
        g.setFont(this.font);

        int curY = this.y + this.paddingY + this.scrollOffset;
        int i = 0;

        // Only rows that reach into the visible area are drawn: the loop stops once a row starts
        // below contentBottom and skips rows that end above the top edge.
        while (i < this.items.size() && curY <= this.contentBottom) {
            if (curY + this.itemHeight >= this.y) {
                if (i == this.selectedIndex) {
                    Screen.drawFrame(g, this.x + this.paddingX, curY, this.contentWidth - 2 * this.paddingX, this.itemHeight);
                }
                g.setColor(50, 50, 50);
                final Image icon;
                if ((icon = (Image) this.icons.elementAt(i)) != null) {
                    g.drawImage(icon, this.x + this.paddingX + 4, curY + this.itemHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                    g.drawString(this.items.elementAt(i).toString(), this.x + this.paddingX + icon.getWidth() + 8, curY + this.itemHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawString(this.items.elementAt(i).toString(), this.x + this.paddingX + 4, curY + this.itemHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            curY += this.itemHeight;
            i++;
        }
    }

    protected void activateSelected() {
        if (this.selectedIndex != -1 && this.handler != null) {
            this.handler.openEntry(this.selectedIndex);
        }
    }

    protected void setActive(final boolean active) {
        super.setActive(active);
        if (active) {
            this.scrollToSelection();
        }
    }

    protected void paintScrollBar() {
        // Places the bar in the 4-pixel strip right of the content and passes it the content
        // height and current offset.
        this.scrollBar.setBounds(this.x + this.contentWidth, this.y, this.height, this.height, this.contentHeight, this.scrollOffset);
    }

    /**
     * Scrolls just enough to show the selected row. The first row resets the offset to 0, and the
     * last row, when its bottom padding would fall below the view, pins the offset to height -
     * contentHeight. Any other row below the view moves the content up by the overshoot, and one
     * above it moves the content down by the gap.
     */
    private void scrollToSelection() {
        final int top = this.y + this.paddingY + this.itemHeight * this.selectedIndex + this.scrollOffset;
        if (this.selectedIndex == 0) {
            this.scrollOffset = 0;
        } else if (this.selectedIndex == this.items.size() - 1 && top + this.itemHeight + this.paddingY > this.contentBottom) {
            this.scrollOffset = this.height - this.contentHeight;
        } else if (top + this.itemHeight > this.contentBottom) {
            this.scrollOffset -= (top + this.itemHeight) - this.contentBottom;
        } else if (top < this.y) {
            this.scrollOffset += this.y - top;
        }
        this.scrollBar.setPosition(this.scrollOffset);
    }

    public final void clearItems(final boolean refresh) {
        this.items.removeAllElements();
        this.icons.removeAllElements();
        this.selectedIndex = -1;
        if (this.sized) {
            this.recalculate();
        }
        if (refresh) {
            this.refresh();
        }
    }

    public final void addItem(final String item, final Image icon, final boolean refresh) {
        this.items.addElement(item);
        this.icons.addElement(icon);
        this.recalculate();
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
            this.scrollToSelection();
        }
        if (refresh) {
            this.refresh();
        }
    }

    public final String getItem(final int i) {
        return this.items.elementAt(i).toString();
    }

    public final void setTitle(final String title) {
        this.title = title.toString();
        this.refresh();
    }

    public final String getTitle() {
        return this.title;
    }

    protected boolean handleKey(final int key) {
        if (!this.active) {
            return false;
        }
        // A listener gets the first chance at every key while the list is active, even before the
        // empty-list check.
        if (this.listener != null && this.listener.interceptKey(key)) {
            return true;
        }
        if (this.items.size() == 0) {
            return false;
        }
        switch (key) {
            // KEY_NUM2 and the key codes grouped with it move the selection up and wrap from the
            // first row to the last.
            case Canvas.KEY_NUM2:
            case -1:
            case -38:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
                this.scrollToSelection();
                this.refresh();
                return true;
            // KEY_NUM8 and its group move down and wrap from the last row to the first.
            case Canvas.KEY_NUM8:
            case -2:
            case -39:
                this.selectedIndex++;
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = 0;
                }
                this.scrollToSelection();
                this.refresh();
                return true;
            // These codes activate the selected row.
            case Canvas.KEY_NUM5:
            case -5:
            case 10:
            case 13:
            case -42:
                this.activateSelected();
                return true;
        }
        return false;
    }

    protected void onPointerReleased(final int x, final int y) {
        if (this.contentHeight > this.height) {
            // A release inside the 4-pixel scroll bar strip moves the bar instead of selecting a
            // row.
            if (x > this.x + this.contentWidth && x < this.x + this.contentWidth + 4) {
                this.scrollBar.setOrigin(y);
                return;
            }
        }

        // Adding itemHeight before the division and subtracting 1 after it keeps taps above the
        // first row negative. E.g. with itemHeight 18, a tap 5 pixels above the first row gives
        // (-5 + 18) / 18 - 1 = -1 and is ignored, where -5 / 18 alone would give 0.
        final int clicked = (y - (this.y + this.scrollOffset + this.paddingY) + this.itemHeight) / this.itemHeight - 1;
        if (clicked >= 0 && clicked < this.items.size()) {
            // Tapping the already selected row activates it; tapping another row only selects it.
            if (clicked == this.selectedIndex) {
                this.activateSelected();
            } else {
                this.selectedIndex = clicked;
                this.scrollToSelection();
                this.scrollToSelection();
                this.refresh();
            }
        }
    }

    protected final void onPointerDragged(final int x, final int y) {
        if (this.contentHeight > this.height) {
            if (x > this.x + this.contentWidth && x < this.x + this.contentWidth + 4) {
                this.scrollBar.scrollTo(y);
                return;
            }
        }
    }

    /**
     * Moves the content by delta: an offset above zero is reset to 0, otherwise one that leaves
     * empty space below the content is set to height - contentHeight. The bar is then updated and
     * the list repainted.
     */
    public final void scrollBy(final int delta) {
        this.scrollOffset += delta;
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset + this.contentHeight < this.height) {
            this.scrollOffset = this.height - this.contentHeight;
        }
        this.scrollBar.setPosition(this.scrollOffset);
        this.refresh();
    }
}
