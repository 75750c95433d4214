/*
 * Shows MenuItem captions as a popup list on the modal screen stack and marks entries that have
 * sub-items with '>'. Choosing such an entry opens another menu one nesting level deeper, shifted
 * 10 pixels right and not placed below the chosen row. Choosing a plain entry closes all options
 * and passes the item to its owner's handleCommand. Closing a menu first closes its open submenu,
 * so the chain unwinds from the deepest level.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends ListPanel{
    private final static String cancelLabel = LabelStore.get("shGUICmdCancel");
    private final static String selectLabel = LabelStore.get("shGUICmdSelect");
    /**
     * Open child menu; it is dropped when this menu becomes active again after the child is
     * popped.
     */
    private OptionsMenu subMenu;
    private int nestingLevel=0;
    /**
     * Lowest allowed top edge for this menu, or -1 for no limit.
     */
    private int maxOffset=-1;
    /**
     * Shown items, held by reference; at level 0 this is the Screen's commands Vector itself.
     */
    private Vector menuItems;

    OptionsMenu(Component parent)
    {
        super(parent);
        this.paddingY=4;
        this.paddingX=4;
    }

    protected final void setActive(boolean active)
    {
        super.setActive(active);
        if(active)
            subMenu=null;
    }

    protected final void layout(int width, int height) {
        this.width=width-10*nestingLevel;
        this.height=height;
        recalculate();
        super.layout(this.width, this.height);
    }

    /**
     * Placed once at the given point and then again shifted right by 10 pixels per level. When the
     * content would end above contentBottom, the menu moves down to rest on it: contentBottom 300
     * and contentHeight 100 move y from 20 to 200, and a maxOffset of 150 would then cap it at
     * 150.
     */
    protected final void setPosition2(int x, int y)
    {
        super.setPosition2(x, y);
        x+=10*nestingLevel;
        if(contentBottom-contentHeight>y)
        {
            y=contentBottom-contentHeight;
            height=contentHeight;
            if(y>maxOffset && maxOffset!=-1)
                y=maxOffset;
        }
        super.setPosition2(x, y);
    }

    /**
     * The width becomes the longest caption plus 3*paddingX+18, raised to three quarters of the
     * width less 6 per level, but never wider than the width given. Example: width 240, level 0,
     * longest caption 60, paddingX 4 gives 90, which is raised to 180.
     */
    protected final void recalculate()
    {
        MenuItem item;
        int maxWidth=0;
        int textWidth;
        for(int i=0; i<menuItems.size(); i++)
        {
            item=(MenuItem)menuItems.elementAt(i);
            textWidth=font.stringWidth(item.getCaption());
            if(maxWidth<textWidth)
                maxWidth=textWidth;
        }
        int minWidth=maxWidth+3*paddingX+18;
        if(minWidth<(3*width/4)-(nestingLevel*6))
            minWidth=(3*width/4)-(nestingLevel*6);
        if(minWidth<width)
        {
            width=minWidth;
        }
        super.recalculate();
        // Leaves a 5-pixel strip at x+contentWidth, where paintScrollBar places the bar.
        if(contentWidth<width)
            contentWidth-=5;
    }

    protected final void paintScrollBar()
    {
        scrollBar.setBounds(x + contentWidth, y + 2, height - 6, height, contentHeight, scrollOffset);
    }
    
    protected final void showItems(Vector list, int level, int maxHeight)
    {
        nestingLevel=level;
        maxOffset=maxHeight;
        MenuItem item=null;
        menuItems=list;
        clearItems(false);
        for(int i=0; i<list.size(); i++)
        {
            item=(MenuItem)list.elementAt(i);
            addItem(item.getCaption(), null, false);
        }
        display.pushScreen(this);
    }

    protected final void activateSelected()
    {
        MenuItem item=(MenuItem)menuItems.elementAt(selectedIndex);
        Vector tmpSubList;
        if((tmpSubList=item.getSubItems())!=null)
        {
            subMenu=new OptionsMenu(display);
            // The cap is the top of the selected row: y 100, paddingY 4, scrollOffset 0, index 2
            // and itemHeight 20 give 144.
            subMenu.showItems(tmpSubList, nestingLevel+1, y+paddingY+scrollOffset+selectedIndex*itemHeight);
        }
        else
        {
            Screen.closeOptions();
            item.getOwner().handleCommand(item);
        }
    }

    /**
     * Consumes every key. Select keys activate the entry, -3 closes only this level, -4 opens a
     * submenu but ignores plain items, and -7 closes the whole chain.
     */
    protected final boolean handleKey(int keyCode)
    {
        switch(keyCode)
        {
            case -42:
            case -6:
            case -5:
                activateSelected();
                return true;
            case -3:
                close();
                return true;
            case -4:
                MenuItem selectedItem=(MenuItem)menuItems.elementAt(selectedIndex);
                if(selectedItem.getSubItems()!=null)
                    activateSelected();
                return true;
            case -7:
                Screen.closeOptions();
                return true;
        }
        super.handleKey(keyCode);
        return true;
    }

    protected final void onPointerReleased(int x, int y)
    {
        // A tap outside the bounds closes only this level.
        if(y<this.y || y>this.y+height || x<this.x || x>this.x+width)
        {
            close();
            return;
        }
        super.onPointerReleased(x, y);
    }

    protected final void paintBackground(Graphics g)
    {
        Screen.drawTiledFrame(g, Theme.imgPopupFrame, x, y, width, height);
    }

    protected final void paint(Graphics g, boolean flushed)
    {
        super.paint(g, flushed);
        g.setFont(font);
        int itemTop = y + paddingY + scrollOffset;
        MenuItem item=null;
        Enumeration e=menuItems.elements();
        while(e.hasMoreElements() && itemTop <= contentBottom)
        {
            // Rows above the menu top are skipped but still advance the enumeration, so items stay
            // aligned with their rows.
            if (itemTop + itemHeight < y)
            {
                itemTop += itemHeight;
                e.nextElement();
                continue;
            }
            item=(MenuItem)e.nextElement();
            if(item.getSubItems()!=null)
                g.drawString(">", x+contentWidth-2*paddingX, itemTop+itemHeight-1, Graphics.BOTTOM|Graphics.RIGHT);
            itemTop += itemHeight;
        }
        display.paintSoftKeys(g, OptionsMenu.selectLabel, OptionsMenu.cancelLabel);
    }

    public final void close()
    {
        if(subMenu!=null)
        {
            subMenu.close();
            subMenu=null;
        }
        display.popScreen(this);
    }
}
