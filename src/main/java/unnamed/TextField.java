/*
 * Shows a one-line editable text box with an optional caption, a caret and horizontal scrolling.
 * Characters arrive through KeyInput: inputChar places or replaces a composing character at the
 * caret, and commitComposing fixes it and moves the caret on. Caret and delete keys edit the
 * buffer directly, while select or a tap opens a full edit dialog on the current text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextField extends ScreenItem implements CommandListener2 {

	private static final String pasteLabel = LabelStore.get("shGUICmdPaste");
	private static final String clearLabel = LabelStore.get("shGUICmdClear");

	protected Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	protected Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Lines of text the height is sized for.
	 */
	private int lineCount = 1;

	/**
	 * Character still being composed at caretPos, or '\0' when none; while set, it sits in text
	 * without advancing the caret.
	 */
	protected char composingChar = '\0';

	protected boolean cursorVisible;

	protected int caretPos = 0;

	protected StringBuffer text = new StringBuffer();

	/**
	 * Horizontal shift of the text, keeping the caret inside the visible width.
	 */
	protected int scrollOffset;

	protected String caption = null;

	private MenuItem pasteCommand = new MenuItem(this, pasteLabel);

	private int pendingIndex = 0;

	public TextField(Component owner) {
		this(owner, null, false);
	}

	public TextField (Component owner, String caption) {
		this(owner, caption, false);
	}

	public TextField (Component owner, String caption, boolean hasPaste) {
		super(owner);
		paddingX = 5;
		paddingY = 4;
		this.caption = caption;

		setDefaultCommand(new MenuItem(this, clearLabel));
		if (hasPaste) {
			addCommand(pasteCommand);
			commandListener = this;
		}
	}

	protected final void layout(int width, int availHeight) {
		this.width = width;
		computeHeight();
		sized = true;
	}

	protected void paint(Graphics graphics, boolean active) {
		if (!sized) {
			return;
		}

		// The editing area is inset 4 px from the frame plus the padding on each side.
		int textX = x + 4 + paddingX;
		int textY = y + 4 + paddingY;
		int textWidth = width - 2 * (4 + paddingX);
		int textHeight = height - 2 * (4 + paddingY);

		graphics.clipRect (x + 2, y, width - 4, height);
		// The caption is drawn only when the passed flag is true, but its line is always reserved.
		if (caption != null) {
			if (active) {
				graphics.setFont(plainFont);
				graphics.setColor(30, 30, 30);
				graphics.drawString(caption, x + 4, y + 3, Graphics.LEFT | Graphics.TOP);
			}
			textY += plainFont.getHeight();
			textHeight -= plainFont.getHeight();
		}

		// draw editing area background
		Screen.drawTiledFrame(graphics, Theme.imgTextFieldFrame, x + 4, textY - paddingY, width - 8, textHeight + 2 * paddingY);

		graphics.setFont(boldFont);
		graphics.setColor(30, 30, 30);

		char[] textb = new char[caretPos];
		try {
			text.getChars(0, caretPos, textb, 0);
		} catch (Exception e) {

		}
		int caretX = 0;
		// Scrolls so the caret and composing character fit: with textX 9, textWidth 100, 130 px of
		// text before the caret, offset 0 and a composing character w wide, caretX 139 overflows,
		// the offset becomes -(30 + w) and the caret lands at 109 - w.
		if ((caretX = textX + boldFont.charsWidth(textb, 0, textb.length) + scrollOffset) + boldFont.charWidth(composingChar)
				> textX + textWidth) {
			scrollOffset -= caretX - (textX) - textWidth + boldFont.charWidth(composingChar);
			caretX = textX + boldFont.charsWidth(textb, 0, textb.length) + scrollOffset;
		} else if (caretX < textX) {
			// scroll backwards if needed
			scrollOffset += (textX) - caretX;
			caretX = textX + boldFont.charsWidth(textb, 0, textb.length) + scrollOffset;
		}

		if (cursorVisible) {
			graphics.setColor(0x00333333);
			graphics.drawLine(caretX, textY, caretX, textY + boldFont.getHeight());
		}

		// Narrows the clip to the editing area so scrolled text is cut at its edges.
		graphics.clipRect(textX, y, textWidth, height);
		graphics.drawString(text.toString(), textX + scrollOffset, textY + textHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	private void computeHeight() {
		// Example: bold height 14 and paddingY 4 give 14 + 8 + 8 = 30, plus the plain font height
		// when a caption is shown.
		height = boldFont.getHeight() * lineCount + 2 * 4 + 2 * paddingY;
		if (caption != null) {
			height += plainFont.getHeight();
		}
	}

	protected final void setActive(boolean active) {
		super.setActive(active);
		// The active field receives typed characters through KeyInput; losing focus hides the
		// caret and detaches it.
		if (active) {
			KeyInput.setTarget(this);
		} else {
			cursorVisible = false;
			KeyInput.setTarget(null);
		}
	}

	public final void setCursorVisible(boolean s) {
		cursorVisible = s;
		refresh();
	}

	public final void inputChar(char charCode) {
		// A new composition inserts at the caret; later calls overwrite that same character, so
		// repeated presses cycle it in place.
		if (composingChar == '\0') {
			text.insert(caretPos, charCode);
		} else {
			text.setCharAt(caretPos, charCode);
		}
		composingChar = charCode;
	}

	public final void commitComposing() {
		if (composingChar != '\0') {
			// The caret moves past the composed character only once it is committed.
			composingChar = 0;
			caretPos++;
		}
	}

	public final void setText(String newText) {
		replaceText(newText);
	}

	public final String getText() {
		return text.toString();
	}

	public final void replaceText(String newText) {
		text = new StringBuffer(newText);
		// Replacing the text puts the caret at the start and drops any composition.
		caretPos = 0;
		composingChar = '\0';
		refresh();
	}

	public final void insertText(String newText) {
		text.insert(caretPos, newText);
		caretPos += newText.length();
		refresh();
	}

	public final void setCaption(String newCaption) {
		caption = newCaption.toString();
		computeHeight();
		refresh();
	}

	protected final boolean handleKey(int keyCode) {
		if (listener != null && listener.interceptKey(keyCode)) {
			return true;
		}
		switch (keyCode) {
			// Moves the caret back, wrapping to the end; while composing it only commits, which
			// moves the caret forward past the composed character.
			case -3:
				if (text.length() == 0) {
					return false;
				}
				KeyInput.resetTimer();
				if (composingChar == '\0') {
					caretPos--;
					if (caretPos < 0) {
						caretPos = text.length();
					}
				}
				commitComposing();
				setCursorVisible(true);
				return true;
			// Moves the caret forward, wrapping to the start.
			case -4:
				if (text.length() == 0) {
					return false;
				}
				KeyInput.resetTimer();
				if (composingChar == '\0') {
					caretPos++;
					if (caretPos > text.length()) {
						caretPos = 0;
					}
				}
				commitComposing();
				setCursorVisible(true);
				return true;
			case -8:
			case -7:
			case 127:
			case 8:
				// Commits any composition first, so the composed character counts as typed and is
				// the one deleted before the caret.
				commitComposing();
				if (caretPos > 0) {
					text.deleteCharAt(--caretPos);
				}
				KeyInput.resetTimer();
				return true;
			// These keys commit and stay unhandled so the container can move focus.
			case -1:
			case -2:
				commitComposing();
				return false;
			case -5:
			case 13:
				openEditDialog();
				return true;
			default:
				// Other keys go to KeyInput, yet the method still reports them as unhandled.
				KeyInput.handleKeyPress(keyCode);
				break;
		}

		return false;
	}

	public final void onCommand(MenuItem item) {
		if (item == pasteCommand) {
			// Pasting does nothing when no clipboard text is stored.
			if (Settings.clipboard != null) {
				insertText(Settings.clipboard);
			}
		}
	}

	void openEditDialog() {
		// A null caption becomes an empty dialog title.
		InputBoxScreen.show(this, caption == null ? "" : caption, text.toString(), 0);
	}
	
	protected final void onPointerPressed(int x, int y) {
		openEditDialog();
	}

}
