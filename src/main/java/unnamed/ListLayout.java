/*
 * Stacks the panel's items top to bottom with a fixed gap, 2 px by default. layout takes the
 * panel's size from its limits, or from the offered size when a limit is -1. It reserves 4 px for
 * a visible scroll bar, lays out each item inside the padding and recomputes contentHeight.
 * placeItems then positions the items downward from a starting point.
 */
package unnamed;

/*
 * Lays out ScreenItem lists vertically.
 */
public final class ListLayout extends ScreenPart
{
    private int gap;

    public ListLayout() {
        this(2);
    }

    public ListLayout(int gap) {
        this.gap = gap;
    }
    
    protected final void setScreen(ItemListPanel screen) {
        this.screen = screen;
    }

    public final void layout(int maxWidth, int maxHeight) {
        int w, h;
        screen.width = screen.widthLimit == -1 ? maxWidth : screen.widthLimit;
        screen.height = screen.heightLimit == -1 ? maxHeight
                                                 : screen.heightLimit;


        screen.viewWidth = screen.width;
        if (screen.scrollBarVisible) screen.viewWidth -= 4;

	// layout items
        w = screen.viewWidth;
        h = screen.height;
        for (int i = 0; i < screen.items.size(); i++)
            ((ScreenItem)screen.items.elementAt(i)).layout(w - 2*screen.paddingX, h - 2*screen.paddingY);
        updateHeight();
    }
    
    public final void update() {
        updateHeight();
    }
    
    /**
     * contentHeight is both paddings plus every item's height plus one gap between neighbours.
     * Padding 3 with heights 20 and 30 and a gap of 2 gives 6 + 50 + 2 = 58. An empty list gives
     * 2*paddingY.
     */
    private void updateHeight() {
        screen.contentHeight = 2*screen.paddingY;
        for (int i = 0; i < screen.items.size(); i++) {
            screen.contentHeight += ((ScreenItem)screen.items.elementAt(i)).height;
            if (i < screen.items.size() - 1)
                screen.contentHeight += gap;
        }
    }
    
    public final void placeItems(int x, int y) {
        int i;
        for (i = 0; i < screen.items.size(); i++) {
            ScreenItem selected;
            (selected = (ScreenItem)screen.items.elementAt(i)).setPosition2(x, y);
            // Each item starts one gap below the bottom of the one before it, so the y values grow
            // down the list.
            y += selected.height + gap;
        }
    }
}
