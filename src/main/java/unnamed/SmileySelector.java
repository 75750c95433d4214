/*
 * Popup grid for choosing one of 60 smileys drawn from a single image. open stores the ChatScreen
 * and pushes this item onto the host screen. Keys or taps move the selection, and confirming
 * passes the index to chat.insertSmiley before dismiss pops the screen. Cells are 20 px with a 4
 * px margin, and an index maps to column index / 8 and row index % 8, so the grid fills column by
 * column.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Visual selector for smiley icons.
 */
public final class SmileySelector extends ScreenItem
{
    private Screen host; // host screen
    private static Image smileyImage; // smiley list
    private ChatScreen chat;
    private int selection = 0;
    private int scrollX;
    private int scrollY;
    private int boxWidth;
    private int boxHeight; 
    
    public SmileySelector(Screen host) {
        super(host);

        this.host = host;
        try {
            // The image is loaded once into a static field shared by every instance, and a load
            // failure is ignored.
            if (smileyImage == null)
                smileyImage = Image.createImage(getClass().getResourceAsStream("/res/img/smileySelector.png"));
        } catch (Exception e) {
        }
    }

    protected final void layout(int maxWidth, int maxHeight) {
        width = maxWidth;
        height = maxHeight;
        boxWidth = smileyImage.getWidth() + 8;
        boxHeight = smileyImage.getHeight() + 8;
        sized = true;
    }
    
    protected final void setPosition2(int x, int y) {
        // A box shorter than the area is moved down to sit on its bottom edge.
        if (boxHeight < height) y += height - boxHeight;
        super.setPosition2(x, y);
    }
    
    public final void paint(Graphics g, boolean reset) {
        if (!sized) return;
        
        int selectorX, selectorY;
        g.clipRect(x, y, width, height);
        selectorX = x + scrollX + 4 + (selection / 8) * 20;
        selectorY = y + 4 + scrollY + (selection % 8) * 20;
        // scrollX and scrollY shift the whole grid so that the 20 px cell and its 4 px margin stay
        // inside the area; positions are then recomputed. Example: selection 17 is column 2, row
        // 1, drawn at x + scrollX + 44, y + scrollY + 24.
        if (selectorX + 24 > x + width)
            scrollX -= selectorX + 24 - x - width;
        if (selectorX - 4 < x)
            scrollX += x - selectorX + 4;
        if (selectorY + 24 > y + height)
            scrollY -= selectorY + 24 - y - height;
        if (selectorY - 4 < y)
            scrollY += y - selectorY + 4;
        selectorX = x + scrollX + 4 + (selection / 8) * 20;
        selectorY = y + 4 + scrollY + (selection % 8) * 20;
        
        Screen.drawTiledFrame(g, Theme.imgPopupFrame, x + scrollX, y + scrollY,
                         boxWidth, boxHeight);

        g.drawImage(smileyImage, x + 4 + scrollX, y + 4 + scrollY,
                    Graphics.LEFT | Graphics.TOP);
        g.setColor(Theme.colorHighlight);
        g.drawRect(selectorX, selectorY, 20, 20);
        
        host.paintSoftKeys(g, LabelStore.get("shGUICmdSelect"),
                           LabelStore.get("shGUICmdCancel"));
    }
    
    protected final boolean handleKey(int keyCode) {
        switch (keyCode) {
        case -4:
        case Canvas.KEY_NUM6:
            // A step of 8 changes the column and a step of 1 changes the row. Results out of range
            // wrap around, so 3 - 8 = -5 becomes 59 and 60 becomes 0.
            selection += 8;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            selection -= 8;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            selection++;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            selection--;
            break;
        // These codes insert the current smiley and then dismiss; -7 only dismisses.
        case Canvas.KEY_NUM5:
        case -5:
        case 13:
        case -6:
            chat.insertSmiley(selection);
            // falls through to dismiss
        case -7:
            dismiss();
            return true;
        }
        if (selection < 0) selection = 59;
        if (selection >= 60) selection = 0;
        refresh();
        return true;
    }

    protected final void onPointerPressed(int pointX, int pointY) {
        int col, row;
        int newSelection;

        // A tap maps to col * 8 + row, measured from x + scrollX + 4. A tap 45, 30 px from that
        // point gives column 2, row 1, selection 17. Tapping the cell that is already selected
        // confirms it through handleKey(-5), and values outside 0 to 59 are ignored.
        if ((newSelection = ((col = (pointX - x - scrollX - 4) / 20) << 3)
             + (row = (pointY - y - scrollY - 4) / 20)) == selection)
        {
            handleKey(-5);
        } else if (newSelection >= 0 && newSelection < 60) {
            selection = newSelection;            
        }
        refresh();
    }
    
    public final void open(ChatScreen chat) {
        this.chat = chat;
        host.pushScreen(this);
    }
    
    private void dismiss() {
        // Clearing sized stops paint until the next layout runs.
        sized = false;
        host.popScreen(this);
    }
}
