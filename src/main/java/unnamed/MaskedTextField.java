/*
 * Password variant of TextField. Editing opens InputBoxScreen with the MIDP PASSWORD constraint,
 * and paint draws every character as '*' together with the label, frame and caret. A horizontal
 * scrollOffset shifts the masked string so that the caret stays inside the inner box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MaskedTextField extends TextField
{    
    /**
     * This is the MIDP TextField constant, named in full because this package has its own
     * TextField.
     */
    private int constraints = javax.microedition.lcdui.TextField.PASSWORD;

    /**
     * Constructs an empty password field with the given label.
     * @param parent parent container
     * @param label field label caption
     */
    public MaskedTextField(Component parent, String label) {
        super(parent, label);
    }

    /**
     * Constructs an empty password field.
     * @param parent parent container
     */
    public MaskedTextField(Component parent) {
        super(parent);
    }

    final void openEditDialog() {
        InputBoxScreen.show(this, caption == null ? "" : caption, getText(),
                            constraints);
    }

    protected final void paint(Graphics g, boolean reset) {
        if (!sized) return;
        g.clipRect(x+2, y, width-4, height);
        int inLeft = x + 4 + paddingX,
            inTop = y + 4 + paddingY,
            inWidth = width - 2*(4 + paddingX),
            inHeight = height - 2*(4 + paddingY);
        // Room for the label is reserved whenever there is a caption, but the label itself is
        // drawn only on a reset paint.
        if (caption != null) {
            if (reset) {
                g.setColor(30,30,30);
                g.setFont(plainFont);
                g.drawString(caption, x + 4, y + 3,
                             Graphics.LEFT | Graphics.TOP);
            }
            inTop += plainFont.getHeight();
            inHeight -= plainFont.getHeight();
        }
        Screen.drawTiledFrame(g, Theme.imgTextFieldFrame, x + 4, inTop - paddingY, width - 8,
                         inHeight + 2*paddingY);
        g.setFont(boldFont);
        g.setColor(30, 30, 30);

        // The character at the caret is shown in clear while composingChar is nonzero, so the key
        // being composed can be read.
        char[] cloak = new char[text.length()];
	int offsetX;
        for (int i = 0; i < cloak.length; i++) {
            cloak[i] = '*';
            if (i == caretPos && composingChar != 0)
                cloak[i] = text.charAt(caretPos);
        }
	// Keeps the caret inside the box. With inLeft 10, inWidth 100 and 120 px of masked text before
	// the caret, offsetX is 130 at offset 0, so scrollOffset drops by 20 plus the width of the
	// composing character. A caret left of inLeft shifts the text right by exactly the gap.
	if ((offsetX = inLeft + boldFont.charsWidth(cloak, 0, caretPos) + scrollOffset) + boldFont.charWidth(composingChar) > inLeft + inWidth) {
	    scrollOffset -= offsetX - inLeft - inWidth  + boldFont.charWidth(composingChar);
            offsetX = inLeft + boldFont.charsWidth(cloak, 0, caretPos) + scrollOffset;
	} else if (offsetX < inLeft) {
	    scrollOffset += inLeft - offsetX;
            offsetX = inLeft + boldFont.charsWidth(cloak, 0, caretPos) + scrollOffset;
	}
        if (cursorVisible) {
            g.setColor(0x333333);
            g.drawLine(offsetX, inTop,
                       offsetX, inTop + boldFont.getHeight());
        }
        g.clipRect(inLeft, y, inWidth, height);
        g.drawString(new String(cloak), inLeft + scrollOffset, inTop,
                     Graphics.LEFT | Graphics.TOP);
    }
}
