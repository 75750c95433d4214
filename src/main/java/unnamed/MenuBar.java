/*
 * Tab container: a strip of titled tabs across the top and, below it, the content of the one
 * selected child Component. Layout and position go to every child, while visibility and activity
 * go only to the selected one. Keys reach the selected child before any tab switch. Pointer
 * releases below the strip go to it, and taps on the strip pick a tab. offsetX scrolls the strip
 * so that setSelected can keep the chosen tab in view, and itemOffset gives the same tab positions
 * that paint uses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuBar extends Component {
    /**
     * Horizontal scroll of the tab strip; it starts at 18 and goes negative when later tabs are
     * scrolled into view.
     */
    private int offsetX = 18;
    private Vector items = new Vector();
    private int selectedIndex;
    private Component selected;
    private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * The strip is the bold font height plus 2, never below 16: a 12 px font gives 16 and an 18 px
     * font gives 20.
     */
    private final int barHeight = boldFont.getHeight() + 2 < 16 ? 16 : boldFont.getHeight() + 2;
    private Image icon = null;

    public MenuBar(Component parent) {
        super(parent);
    }

    protected final void layout(int width, int height) {
        this.width = width;
        this.height = height;
        // Each child gets the area under the strip, inside the padding.
        int innerWidth = width - 2 * paddingX;
        int innerHeight = height - barHeight - 2 * paddingY;

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            item.layout(innerWidth, innerHeight);
        }
        sized = true;
    }

    protected final void setPosition2(int x, int y) {
        super.setPosition2(x, y);
        int childX = x + paddingX;
        int childY = y + barHeight + paddingY;

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            item.setPosition2(childX, childY);
        }
    }

    protected final void paintChild(final Graphics g, ScreenItem item) {
        // The selected child paints itself; any other item is handed to the selected child to
        // paint.
        if (item == selected) {
            selected.paint(g, false);
        } else {
            selected.paintChild(g, item);
        }
    }

    protected final void setActive(boolean active) {
        super.setActive(active);
        if (selected != null) {
            selected.setActive(active);
        }
    }

    protected final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (selected != null) {
            selected.setVisible(visible);
        }
    }

    protected final void paint(Graphics g, boolean clear) {
        if (!sized) {
            return;
        }
        g.clipRect(x, y, width, height);
        int barWidth;

        g.setColor(Theme.colorMenu);
        g.fillRect(x, y, width, height);

        g.setColor(Theme.colorDisabled);
        // Separator line along the bottom of the strip.
        g.drawLine(x, y + barHeight - 1, x + width, y + barHeight - 1);

        int currentX = x + offsetX;
        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            int startX = currentX;

            barWidth = 0;
            Image barTexture;

            if (item == selected) {
                g.setColor(Theme.colorSelection);
                g.setFont(boldFont);

                if (item.getTitle() != null) {
                    // The selected tab is measured in bold, the font it is drawn in, so its width
                    // differs from its unselected width.
                    barWidth = boldFont.stringWidth(item.getTitle());
                }
                barTexture = Theme.imgSelectedTab;
            } else {
                g.setColor(Theme.colorTitle);
                g.setFont(normalFont);

                if (item.getTitle() != null) {
                    barWidth = normalFont.stringWidth(item.getTitle());
                }
                barTexture = Theme.imgTab;
            }

            if (barTexture.getHeight() == 16) {
                // Tab texture: 8px left cap, up to 48px middle tiles, 8px right cap
                int segmentHeight = barTexture.getHeight();

                g.drawRegion(barTexture, 0, 0, 8, segmentHeight,
                        Sprite.TRANS_NONE, currentX, y, Graphics.TOP | Graphics.LEFT);
                currentX += 8;

                // Example: a 100 px title draws middle pieces of 48, 48 and 4 px between the two 8
                // px caps.
                int remaining = barWidth;
                while (remaining > 0) {
                    int segmentWidth = remaining > 48 ? 48 : remaining;
                    g.drawRegion(barTexture, 8, 0, segmentWidth, segmentHeight,
                            Sprite.TRANS_NONE, currentX, y, Graphics.TOP | Graphics.LEFT);
                    currentX += segmentWidth;
                    remaining -= segmentWidth;
                }

                g.drawRegion(barTexture, 56, 0, 8, segmentHeight,
                        Sprite.TRANS_NONE, currentX, y, Graphics.TOP | Graphics.LEFT);
                // Stepping back by the title width plus the left cap returns currentX to the tab's
                // start, where the title is drawn 8 px in.
                currentX -= (barWidth + 8);

            } else {
                // Textures of any other height are drawn through drawTiledFrame as a frame 16 px
                // wider than the title and as tall as the strip.
                Screen.drawTiledFrame(g, barTexture, currentX, y, barWidth + 16, barHeight);
            }

            if (item.getTitle() != null) {
                g.drawString(item.getTitle(), currentX + 8, y + barHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The next tab starts after this title plus 16 px of caps, matching the widths
            // itemOffset adds up.
            currentX = startX + (barWidth + 16);
        }

        if (selected != null) {
            // The selected content is painted after the strip, with clear set.
            selected.paint(g, true);
        }
        display.paintCommandBar(g, false);
    }

    protected final boolean handleKey(int keyCode) {
        if (!active) {
            return false;
        }
        // The selected child gets the key first and the listener second; only after both do -4 and
        // -3 move to the next or previous tab.
        if (selected != null && selected.handleKey(keyCode)) {
            return true;
        }
        if (listener != null && listener.interceptKey(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case -4:
                if (selectedIndex < items.size() - 1) {
                    selectIndex(++selectedIndex);
                    return true;
                }
                // At the last tab the key is left unhandled, so it can be used elsewhere.
                return false;
            case -3:
                if (selectedIndex > 0) {
                    selectIndex(--selectedIndex);
                    return true;
                }
                return false;
        }
        return false;
    }

    protected final void onPointerReleased(int x, int y) {
        // Releases below the tab strip go to the selected child.
        if (selected != null
                && x >= this.x + 2 && y >= this.y + barHeight
                && this.x <= this.x + width - 2
                && this.y <= this.y + height - 2) {
            selected.onPointerReleased(x, y);
            return;
        }

        // Find the last tab whose left edge lies before the pointer
        int index = items.size() - 1;
        ScreenItem item = null;
        while (index >= 0) {
            item = (ScreenItem) items.elementAt(index);
            if (x > itemOffset(item) + offsetX) {
                break;
            }
            index--;
        }
        if (index != -1) {
            selectIndex(index);
        }
    }

    protected final void onPointerPressed(int x, int y) {
        if (selected != null) {
            selected.onPointerPressed(x, y);
        }
    }

    protected final void onPointerDragged(int x, int y) {
        if (selected != null) {
            selected.onPointerDragged(x, y);
        }
    }

    private int itemOffset(ScreenItem target) {
        int currentX = this.x;
        for (int i = 0; i < items.size(); i++) {
            ScreenItem current = (ScreenItem) items.elementAt(i);
            if (items.elementAt(i) == target) {
                break;
            }
            // The selected tab is measured in bold, as paint does, so offsets match the drawn
            // tabs.
            Font font = current == selected ? boldFont : normalFont;
            String title = ((ScreenItem) items.elementAt(i)).getTitle();
            int titleWidth = title == null ? 0 : font.stringWidth(title);
            currentX += titleWidth + 16;
        }
        return currentX;
    }

    public final void addItem(Component component) {
        // Once the bar has been laid out, a new child is sized and placed at once, so it is ready
        // without another layout pass.
        if (sized) {
            component.layout(width - 2 * paddingX, height - barHeight - 2 * paddingY);
            component.setPosition2(x + paddingX, y + barHeight + paddingY);
        }
        items.addElement(component);
        // The first item added becomes the selected one.
        if (items.size() == 1) {
            setSelected(component);
        }
        refresh();
    }

    public final void removeItem(Component component) {
        items.removeElement(component);
        // Example: with three tabs and index 2 selected, removing one leaves two, so the index
        // drops to 1.
        if (selectedIndex >= items.size()) {
            selectedIndex--;
        }
        // An index of -1 means the bar is now empty.
        if (selectedIndex == -1) {
            selected = null;
            refresh();
        } else {
            selectIndex(selectedIndex);
        }
        System.gc();
    }

    public final ScreenItem getItem(int index) {
        return (ScreenItem) items.elementAt(index);
    }

    private void selectIndex(int index) {
        setSelected((Component) items.elementAt(index));
    }

    public final void setSelected(Component component) {
        // indexOf gives -1 for a component that is not in the list.
        this.selectedIndex = this.items.indexOf(component);

        // The old tab is made inactive and hidden before the new one is shown.
        if (this.selected != null) {
            this.selected.setActive(false);
            this.selected.setVisible(false);
        }

        this.selected = component;

        if (this.visible) {
            this.selected.setVisible(true);
        }
        if (this.active) {
            this.selected.setActive(true);
        }

        int offset = itemOffset(this.selected);

        // The 16 px of caps plus the bold title width.
        int itemWidth = 16;
        if (this.selected.getTitle() != null) {
            itemWidth += this.boldFont.stringWidth(this.selected.getTitle());
        }

        // Scroll the tab strip so the selected tab is fully visible
        if (offsetX + offset + itemWidth > width) {
            // Example: width 176, offset 150, itemWidth 56 and offsetX 18 give 224 > 176, so
            // offsetX becomes 176 - 56 - 150 - 1 = -31.
            offsetX = width - itemWidth - offset - 1;
        }
        // The left-edge rule runs second, so a tab too wide for the strip ends up aligned at the
        // left.
        if (offsetX + offset < this.x + 18) {
            offsetX = this.x + 18 - offset;
        }

        this.refresh();
    }

    public final ScreenItem findItem(String title, int startIndex) {
        // The search starts at startIndex, so passing the index after a match continues through
        // tabs with the same title; the result is null when nothing matches.
        for (int i = startIndex; i < items.size(); i++) {
            ScreenItem item;
            if ((item = (ScreenItem) items.elementAt(i)).getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    public final int size() {
        return items.size();
    }

    public final boolean contains(ScreenItem item) {
        return items.contains(item);
    }

    protected final void pushCommands() {
        // The selected child's commands are pushed before the bar's own.
        if (selected != null) {
            selected.pushCommands();
        }
        super.pushCommands();
    }
}
