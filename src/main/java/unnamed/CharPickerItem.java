/*
 * Shows a grid of punctuation symbols as a popup at the bottom of the display and inserts the
 * chosen one into a text field. open stores the target field and pushes the picker. Keys and taps
 * move a selection index that wraps around the symbol string. Confirming inserts the symbol and
 * pops the screen. layout claims the whole area, and setPosition2 centres the box and puts it at
 * the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Symbol picker that the T9 input opens on '*': the chosen character goes into the text field.
 */
final class CharPickerItem extends ScreenItem {
    /**
     * 32 symbols, which make 4 rows at 8 columns.
     */
    private static final String symbols = ".,?!@'\"-_=+*/\\:;()[]{}<>#$%&~^|";
    private static final int COLUMNS = 8;
    private static final int CELL = 20;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private TextField target;
    private int selection = 0;
    private int boxWidth = COLUMNS * CELL + 8;
    /**
     * Rows are rounded up: (32 + 7) / 8 = 4 rows, so 4 * 20 + 8 = 88 px. The width is 8 * 20 + 8 =
     * 168. The extra 8 is a 4-px margin on each side, the same +4 that paint and onPointerReleased
     * use.
     */
    private int boxHeight = (symbols.length() + COLUMNS - 1) / COLUMNS * CELL + 8;

    CharPickerItem() {
        super(display);
    }

    protected final void layout(int maxWidth, int maxHeight) {
        width = maxWidth;
        height = maxHeight;
        sized = true;
    }

    protected final void setPosition2(int x, int y) {
        // Centres the box horizontally in the area and aligns its bottom with the area's bottom.
        super.setPosition2(x + (width - boxWidth) / 2, y + height - boxHeight);
    }

    protected final void paint(Graphics g, boolean clear) {
        if (!sized) return;
        g.setClip(display.x, display.y, display.width, display.height);
        Screen.drawTiledFrame(g, Theme.imgPopupFrame, x, y, boxWidth, boxHeight);
        g.setFont(font);
        for (int i = 0; i < symbols.length(); i++) {
            int cellX = x + 4 + (i % COLUMNS) * CELL;
            int cellY = y + 4 + (i / COLUMNS) * CELL;
            g.setColor(0x333333);
            g.drawChar(symbols.charAt(i), cellX + CELL / 2, cellY + CELL - 2, Graphics.BOTTOM | Graphics.HCENTER);
            if (i == selection) {
                g.setColor(Theme.colorHighlight);
                g.drawRect(cellX, cellY, CELL, CELL);
            }
        }
        display.paintSoftKeys(g, LabelStore.get("shGUICmdSelect"), LabelStore.get("shGUICmdCancel"));
    }

    // opens the picker for the field
    final void open(TextField field) {
        target = field;
        display.pushScreen(this);
    }

    protected final boolean handleKey(int keyCode) {
        switch (keyCode) {
        case -4:
        case Canvas.KEY_NUM6:
            // selection is left out of range here; the wrap after the switch brings it back. Each
            // negative key code moves the same way as the digit key beside it.
            selection++;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            selection--;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            selection += COLUMNS;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            selection -= COLUMNS;
            break;
        case Canvas.KEY_NUM5:
        case -5:
        case 13:
        case -6:
            // target must have been set by open. After inserting, control falls into the -7 case,
            // so confirming also closes.
            target.insertText(symbols.substring(selection, selection + 1));
            // falls through to close the picker
        case -7:
            display.popScreen(this);
            return true;
        }
        // One step past either end wraps to the other end. For example, moving down from index 30
        // gives 38, and 38 - 32 = 6.
        if (selection < 0) selection += symbols.length();
        if (selection >= symbols.length()) selection -= symbols.length();
        refresh();
        return true;
    }

    protected final void onPointerReleased(int pointX, int pointY) {
        int col = (pointX - x - 4) / CELL;
        int row = (pointY - y - 4) / CELL;
        // A tap maps to a cell by its offset from the grid's 4-px margin. A tap on a symbol
        // selects it and handles -5, so one tap inserts and closes. Taps outside the grid or past
        // the last symbol are ignored.
        int index = row * COLUMNS + col;
        if (col >= 0 && col < COLUMNS && index >= 0 && index < symbols.length()) {
            selection = index;
            handleKey(-5);
        }
    }
}
