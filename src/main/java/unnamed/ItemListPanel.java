/*
 * Shows a vertical list of ScreenItems with one selected item, scrolling, and key and pointer
 * navigation. A ScreenPart given at construction computes the sizes and contentHeight and places
 * the items from x + paddingX, y + paddingY + scrollOffset. Whenever scrollOffset or the item list
 * changes, placeItems runs again and the ScrollBar is updated to match. Most changes happen under
 * the inherited lock and call refresh after releasing it. Keys and pointer events go to the
 * selected item first, and only then drive selection and scrolling here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * A variable height list of ScreenItems.
 */
public class ItemListPanel extends Component
                           implements IndexListener2
{   
    // contents of the list as a vector of ScreenItems
    Vector items = new Vector();

    // height of the contents, including margins
    protected int contentHeight;
    
    // containing width limit
    protected int viewWidth;

    // scroll position, zero or negative values move the contents upwards
    private int scrollOffset = 0;
    private int dragOffset = 0;

    // keep track of last item selected
    private ScreenItem selected;
     
    /**
     * Computes sizes and contentHeight and positions the items. The constructor hands it this
     * panel before any layout runs.
     */
    private ScreenPart layout;
    
    // layout components
    private ScrollBar scrollBar = new ScrollBar(this);
    
    // clipping parameters for the drawing loop
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    /**
     * Bottom of the saved clip. paint uses it to skip items below the view and to stop the loop
     * there.
     */
    private int clipBottom;

    // drag mode flag
    private boolean dragging;

    // width and height limits, -1 for none
    int widthLimit = -1;
    /**
     * The layout reads both limits when sizing the panel. setHeightLimit sets heightLimit and
     * resets widthLimit to -1.
     */
    int heightLimit = -1;

    public ItemListPanel(Component parent,
                         ScreenPart layout) {
        super(parent);
        this.layout = layout;
        layout.setScreen(this);
    }
 
    /**
     * onRelayout fires only on a second or later layout. sized also gates item placement in
     * setPosition2 and addItem, and gates paint.
     */
    protected final void layout(int maxWidth, int maxHeight) {
        synchronized (lock) {
            layout.layout(maxWidth, maxHeight);
            if (sized) onRelayout();
            updateScrollBar();
            sized = true;
        }
    }

    protected void setPosition2(int x, int y) {
        synchronized (lock) {
            super.setPosition2(x, y);
            if (sized) {
                layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
                updateScrollBar();
            }
        }
    }

    /**
     * Visibility is pushed down to every item, and becoming visible runs the onRelayout hook.
     */
    protected final void setVisible(boolean visible) {
        super.setVisible(visible);
        for (int i = 0; i < items.size(); i++)
            ((ScreenItem)items.elementAt(i)).setVisible(visible);
        if (visible) onRelayout();
    }

    protected void setActive(boolean active) {
        super.setActive(active);
        if (selected != null) selected.setActive(active);
    }
   
    /**
     * Items are placed a second time when scrollToSelected moves scrollOffset, because it reads
     * positions from the first placement.
     */
    protected final void onLayout() {
    	 synchronized (lock) {
             layout.update();
             layout.placeItems(x + paddingX, y + paddingY + scrollOffset);

             if (scrollToSelected())
                 layout.placeItems(x + paddingX, y + paddingY + scrollOffset);

             updateScrollBar();
    	 }
    }

    protected void onRelayout() { }

    /**
     * Adjusts scrollOffset from the selected item's current position and returns whether the
     * offset changed; callers must run placeItems again when it did. Example: with y 0, height
     * 100, paddingY 2 and a selected item at 110 with height 20, the offset drops by 32 and the
     * item's bottom lands at 98.
     */
    private boolean scrollToSelected() {
        if (selected == null) return false;

        // keep the selected fully visible on the view
        if (selected.y >= y + paddingY
            || selected.y + selected.height <= y + height - paddingY)
        {
            boolean changed = false;

            // An item taller than the view is aligned by its top rather than its bottom.
            if (selected.y + selected.height > y + height - paddingY) {
                if (selected.height > height)
                    scrollOffset -= selected.y - (y + paddingY);
                else
                    scrollOffset -= selected.y + selected.height - y - height + paddingY;
                changed = true;
            } else if (selected.y < y + paddingY) {
                if (selected.height > height)
                    scrollOffset += (y + height - (selected.y + selected.height + paddingY)) - paddingY;
                else
                    scrollOffset += y - selected.y + paddingY;
                changed = true;
            }
            // Clamps the offset to the range height - contentHeight up to 0. The cap at 0 comes
            // second, so content shorter than the view stays at 0. With height 100 and
            // contentHeight 300 the range is -200 to 0.
            if (scrollOffset + contentHeight < height) {
                scrollOffset = height - contentHeight;
                changed = true;
            }
            if (scrollOffset > 0) {
                scrollOffset = 0;
                changed = true;
            }

            scrollBar.setPosition(scrollOffset);
            return changed;
        }
        return false;
    }

    private int selectedIndex() {
        return items.indexOf(selected);
    }

    protected final void pushCommands() {
        if (selected != null) selected.pushCommands();
        super.pushCommands();
    }
    
    /**
     * Moves the active state from the old item to the new one, but only while the panel itself is
     * active. Scrolling and refresh are left to the callers.
     */
    private void setSelected(ScreenItem selected) {
        if (this.selected != null && active) this.selected.setActive(false);
        this.selected = selected;
        if (selected != null && active) this.selected.setActive(true);
    }
    
    private void updateScrollBar() {
        if (contentHeight != 0)
            scrollBar.setBounds(x+viewWidth, y, height, height,
                                contentHeight, scrollOffset);
    }

    /**
     * Acts only while a pointer drag is under way and uses the same clamp as scrollToSelected. The
     * lock is released before refresh.
     */
    public final void scrollBy(int delta) {
        if (!dragging) return;

        synchronized (lock) {
            scrollOffset += delta;
            if (scrollOffset + contentHeight < height)
                scrollOffset = height - contentHeight;
            if (scrollOffset > 0)
                scrollOffset = 0;

            scrollBar.setPosition(scrollOffset);
            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);

        }
        refresh();
    }

    protected void paint(Graphics g, boolean reset) {
        synchronized (lock) {
            if (!sized) return;
            g.clipRect(x, y, width, height);
            paintBackground(g);
            if (scrollBarVisible) scrollBar.paint(g);

            // Only plain selectable items get a frame drawn here; Component items are left to
            // paint their own.
            if (active && selected != null && selected.selectable
                && !(selected instanceof Component))
            {
                Screen.drawFrame(g, selected.x, selected.y,
                                 selected.width, selected.height);
            }
            // Limits drawing to the view width so items stay off the scroll bar. The saved clip is
            // restored before each item because an item's paint may narrow it.
            g.clipRect(x + paddingX, y, viewWidth, height);
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            clipBottom = savedClipY + savedClipHeight;
            for (int i = 0; i < items.size(); i++) {
                ScreenItem selected;
                if (((selected = (ScreenItem)items.elementAt(i)).y
                     + selected.height) > savedClipY
                    && selected.y < clipBottom)
                {
                    g.setClip(savedClipX,
                              savedClipY,
                              savedClipWidth,
                              savedClipHeight);
                    selected.paint(g, true);
                }
                // Stops at the first item that starts below the clip. This relies on the items
                // being placed with growing y.
                if (selected.y > clipBottom)
                    break;
            }
            display.paintCommandBar(g, false);
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }
    
    /**
     * Repaints one child alone, clipped to the padded view, and searches nested Components when
     * the child is not a direct item. The caller's clip is restored afterwards.
     */
    protected final void paintChild(Graphics g, ScreenItem child) {
        if (!visible) return;
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        g.clipRect(x + paddingX, y + paddingY,
                   viewWidth - 2*paddingX, height - 2*paddingY);
        for (int i = 0; i < items.size(); i++) {
            ScreenItem selected = (ScreenItem)items.elementAt(i);
            if (child == selected) {
                child.paint(g,false);
                break;
            } else if (selected instanceof Component) {
                ((Component)selected).paintChild(g, child);
            }
        }
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Returns true when the key was used. While the selected item reaches below the view, the list
     * scrolls 20 px instead of moving on, so a tall item is read piece by piece.
     */
    private boolean selectNext() {
        ScreenItem item;
        int index;
        if (selected.y + selected.height > y + height - paddingY) {
            scrollOffset -= 20;
            if (scrollOffset + contentHeight < height)
                scrollOffset = height - contentHeight;
            
            scrollBar.setPosition(scrollOffset);
            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
        } else {
            if ((index = selectedIndex()) + 1 < items.size()) {
                // A non-selectable neighbour becomes the temporary selection so that the recursive
                // call starts from it. If that call finds a selectable item, that item is taken.
                // Otherwise the old selection is restored and the key still counts as used.
                if (!(item = (ScreenItem)items.elementAt(index + 1)).selectable)
                {
                    ScreenItem oldSelected = selected;
                    selected = item;
                    selectNext(); // recursively skip non-selectables
                    if (selected.selectable) {
                        item = selected;
                        selected = oldSelected;
                    } else {
                        selected = oldSelected;
                        return true;
                    }
                }
                setSelected(item);
                if (scrollToSelected())
                    layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
            } else {
                // Returns false at the last item so the key can be handled elsewhere.
                return false;
            }
        }
        refresh();
        return true;
    }

    /**
     * Mirrors selectNext: it scrolls 20 px down while the selection starts above the view, returns
     * false at the first item, and skips non-selectable items by recursion.
     */
    private boolean selectPrevious() {
        ScreenItem item;
        int index;
        if (selected.y < y + paddingY)
        {
            scrollOffset += 20;
            if (scrollOffset > 0) scrollOffset = 0;

            scrollBar.setPosition(scrollOffset);
            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
        } else {
            if ((index = selectedIndex()) == 0)
                return false;
            item = (ScreenItem)items.elementAt(index - 1);

            if (scrollOffset > 0) scrollOffset = 0;
            if (!item.selectable)
            {
                ScreenItem oldSelected = selected;
                selected = item;
                selectPrevious();
                if (selected.selectable) {
                    item = selected;
                    selected = oldSelected;
                } else {
                    selected = oldSelected;
                    return true;
                }
            }
            setSelected(item);
            if (scrollToSelected())
                 layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
        }
        refresh();
        return true;
    }

    /**
     * Keys go first to the selected item, then to the listener, and only then to navigation. Codes
     * -39 and -2 step forward; -38 and -1 step back.
     */
    protected final boolean handleKey(int keyCode) {
        if (!active) return false;
        if (selected != null && selected.handleKey(keyCode)) return true;
        if (listener != null && listener.interceptKey(keyCode)) return true;
        switch (keyCode) {
        case -39:
        case -2:
            if (selected == null) return false;
            return selectNext();
        case -38:
        case -1:
            if (selected == null) return false;
            return selectPrevious();
        }
        return false;
    }

    private ScreenItem itemAt(int pointX, int pointY) {
        for (int i = 0; i < items.size(); i++) {
            ScreenItem item;
            if ((item = (ScreenItem)items.elementAt(i)).x < pointX
                && item.x + item.width > pointX
                && item.y < pointY
                && item.y + item.height > pointY)
                return item;
        }
        return null;
    }

    /**
     * A press inside a selected IndexListener2 item goes straight to that item. Otherwise an
     * IndexListener2 item that is hit becomes selected and receives the press. A hit on any other
     * item only sets the scroll bar's drag origin.
     */
    public final void onPointerPressed(int pointX, int pointY) {
        dragging = false;
        if (selected != null && selected instanceof IndexListener2
            && selected.x < pointX && selected.x + selected.width > pointX
            && selected.y < pointY && selected.y + selected.height > pointY)
        {
            selected.onPointerPressed(pointX, pointY);
            return;
        }

        ScreenItem item;
        if ((item = itemAt(pointX, pointY)) == null) return;


        if (item instanceof IndexListener2) {
            setSelected(item);
            // The press is forwarded whether or not any scrolling happened, and then the parent is
            // refreshed.
            if (scrollToSelected())
                layout.placeItems(x + paddingX, y + paddingY + scrollOffset);                    item.onPointerPressed(pointX, pointY);
            parent.refresh();
        } else {
            scrollBar.setOrigin(pointY);
        }
    }

    /**
     * A release inside the selected item goes to it, unless a drag is under way and the item is
     * not an IndexListener2. A drag ends with the scroll bar animating, and a plain tap selects a
     * selectable item.
     */
    public final void onPointerReleased(int pointX, int pointY) {
        if (selected != null && selected.x < pointX && selected.x + selected.width > pointX
            && selected.y < pointY && selected.y + selected.height > pointY
            && (selected instanceof IndexListener2 || !dragging))
        {
            selected.onPointerReleased(pointX, pointY);
            return;
        }

        if (dragging) {
            scrollBar.animateTo(pointY);
            return;
        }

        ScreenItem item;
        if ((item = itemAt(pointX, pointY)) != null && item.selectable) {
            setSelected(item);
            if (scrollToSelected())
                layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
            refresh();
        }
    }

    public final void onPointerDragged(int pointX, int pointY) {
        if (selected != null && selected instanceof IndexListener2
            && selected.x < pointX && selected.x + selected.width > pointX
            && selected.y < pointY && selected.y + selected.height > pointY)
        {
            selected.onPointerDragged(pointX, pointY);
            return;
        }
        // Dragging starts only when the content is taller than the view. The next press clears the
        // flag.
        if (contentHeight <= height) return;
        dragging = true;
        scrollBar.scrollTo(pointY);
    }

    /**
     * hLim is not read. Nothing changes when the limits already match, and before the first layout
     * only the new limit is stored.
     */
    public final void setHeightLimit(int hLim, int vLim) {
        synchronized (lock) {
            if (-1 == widthLimit && vLim == heightLimit) return;
            widthLimit = -1;
            heightLimit = vLim;
            if (!sized) return;
            layout.layout(width, height);
        }
        // the parent lays out under its own lock, which a paint takes before this one
        parent.onLayout();
        synchronized (lock) {
            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
            updateScrollBar();
        }
        refresh();
    }
    
    /**
     * Puts the end of the content at the bottom of the view. Height 100 and contentHeight 250 give
     * an offset of -150, while content shorter than the view stays at 0.
     */
    public final void scrollToEnd() {
        synchronized (lock) {
            scrollOffset = height - contentHeight;
            if (scrollOffset + contentHeight < height)
                scrollOffset = height - contentHeight;
            if (scrollOffset > 0) scrollOffset = 0;

            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
            updateScrollBar();
        }
        refresh();
    }
    
    public final Vector getItems() {
        return items;
    }
    
    /**
     * Before the first layout the item is only stored. After it, the item is laid out at the
     * padded view size and placed at once. The first item ever added becomes the selection.
     */
    public final void addItem(ScreenItem item) {
        synchronized (lock) {
            items.addElement(item);

            if (sized) {
                item.layout(viewWidth - 2*paddingX, height - 2*paddingY);
                if (visible) item.setVisible(true);
                layout.update();
                layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
            }
            if (items.size() == 1) {
                setSelected(item);
                if (scrollToSelected())
                    layout.placeItems(x + paddingX,
                                     y + paddingY + scrollOffset);
            }

            if (sized) updateScrollBar();
        }
        refresh();
    }

    public final void removeItem(ScreenItem item) {
        int oldIdx;
        if ((oldIdx = items.indexOf(item)) != -1) 
            removeItemAt(oldIdx);
    }

    /**
     * An item removed before the selection shifts the selection's index down. A selected item
     * removed from the last position gives way to the nearest selectable item above it. Example:
     * with A, B, C and C selected, removing A walks from index 2 to 1, which is C. Removing a
     * selected item from the middle selects the item that moved into its place, or clears the
     * selection if that item is not selectable.
     */
    public final void removeItemAt(int index) {
        synchronized (lock) {
            ScreenItem selected = (ScreenItem)items.elementAt(index);
            int selectedIdx = selectedIndex();

            selected.setActive(false);
            selected.setVisible(false);
            items.removeElementAt(index);
            layout.update();
            if (items.size() != 0) {
                layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
                int itemCount = items.size();
                if (index < selectedIdx || selectedIdx == itemCount) {
                    while (--selectedIdx >= 0
                           && !((ScreenItem)items.elementAt(selectedIdx))
                               .selectable);
                }
                if (selectedIdx >= 0 && ((ScreenItem)items.elementAt(selectedIdx)).selectable) {
                    setSelected((ScreenItem)items.elementAt(selectedIdx));
                    if (scrollToSelected())
                        layout.placeItems(x + paddingX,
                                         y + paddingY + scrollOffset);
                } else {
                    setSelected(null);
                }
            } else {
                setSelected(null);
            }
            updateScrollBar();

            if (this.selected == null) dropCommands();
        }
        refresh();
    }

    // the last selectable item is gone: so are its soft keys
    private void dropCommands() {
        display.pushCommands();
    }

    public final void selectItem(ScreenItem item) {
        setSelected(item);
        if (scrollToSelected())
            layout.placeItems(x + paddingX, y + paddingY + scrollOffset);
        if (active) refresh();
    }
    
    public final int getItemCount() {
        return items.size();
    }

    public final ScreenItem getSelected() {
        return selected;
    }
}
