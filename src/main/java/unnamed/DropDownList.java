/*
 * A field showing one chosen string that expands beneath its header into a scrolling drop box.
 * computeLayout derives the header height, drop height and scroll bar column. setExpanded
 * recomputes these, saves the current index for undo, and asks the parent to lay out again. While
 * expanded, keys and pointer releases move the selection; confirming collapses the box and calls
 * the IndexListener, while cancelling or losing focus restores the saved index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DropDownList extends ScreenItem implements IndexListener2 {
	private static final String selectLabel = LabelStore.get( "shGUICmdSelect");
	private static final String cancelLabel = LabelStore.get( "shGUICmdCancel");

	private Font boldFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plainFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private String caption = null;

	private ScrollBar scrollBar = new ScrollBar( this);
	private int selectedIndex = -1;
	private Vector items = new Vector();
	private boolean expanded = false;
	private int headerHeight;
	private int dropHeight;
	private int contentHeight;
	private int scrollBarX;
	private int scrollOffset;
	private int dropTop;
	/**
	 * Relies on boldFont being declared above, since field initialisers run in declaration order.
	 */
	private final int itemHeight = boldFont.getHeight() + 2;
	/**
	 * Index restored when an expanded list is cancelled or loses focus; reset to the current
	 * selection on every expand and collapse.
	 */
	private int savedIndex;
	private IndexListener choiceListener = null;
	private boolean dragging;

	public DropDownList( final ItemListPanel parent, final String title) {
		super( parent);

		paddingX = 5;
		paddingY = 4;
		caption = title;
		this.title = title;
	}

	protected final void layout( final int w, final int h) {
		synchronized ( lock) {
			width = w;

			computeLayout();

			sized = true;
		}
	}

	/**
	 * The drop box takes half the parent height below the header, minus padding, rounded down to
	 * whole rows and capped at the content height. For example, parent 300, header 40, paddingY 4
	 * and rows of 14 give (130 - 8) / 14 = 8 rows, so 120. Five items need only 78, so the box is
	 * 78 high. The scroll bar column moves 4 pixels left only when the content overflows.
	 */
	private void computeLayout() {
		height = boldFont.getHeight() + 8 + 2 * paddingY;

		if ( caption != null)
			height += plainFont.getHeight();

		headerHeight = height;

		if ( expanded) {
			dropHeight = ( ( parent.height - headerHeight) / 2 - 2 * paddingY) / itemHeight * itemHeight + 2 * paddingY;
			contentHeight = items.size() * itemHeight + 2 * paddingY;
			dropHeight = dropHeight > contentHeight ? contentHeight : dropHeight;

			height += dropHeight;
			scrollBarX = width - 8;

			if ( contentHeight > dropHeight)
				scrollBarX -= 4;
		}
	}

	protected final void setPosition2( final int x, final int y) {
		synchronized ( lock) {
			super.setPosition2( x, y);

			// The drop box starts 4 pixels above the header's bottom so it overlaps the field
			// frame.
			dropTop = y + headerHeight - 4;
		}
	}

	protected final void setActive( final boolean active) {
		super.setActive( active);

		// close the list immediately
		if ( !active && expanded) {
			selectedIndex = savedIndex; // undo changes
			setExpanded( false);
		}
	}

	/**
	 * scrollOffset is zero or negative and shifts the rows up. The selected row is moved just
	 * enough to sit inside the box. With a 120-high box, rows of 14, paddingY 4 and offset 0, row
	 * 9 spans 130 to 144 past the box top. It ends 28 past the 116 limit, so the offset becomes
	 * -28.
	 */
	private void scrollToSelection() {
		int scroll = y + headerHeight - paddingY;
		int scroll2;

		if ( ( scroll2 = scrollOffset + scroll + paddingY + selectedIndex * itemHeight) < scroll + paddingY) {
			// off top edge
			scrollOffset += scroll + paddingY - scroll2;
		} else if ( scroll2 + itemHeight > ( scroll + dropHeight - paddingY)) {
			// off bottom edge
			scrollOffset -= scroll2 + itemHeight - ( scroll + dropHeight - paddingY);
		}

		// scrollbar
		if ( expanded && contentHeight > dropHeight)
			scrollBar.setPosition( scrollOffset);
	}

	/**
	 * Rejects an out-of-range index by throwing a RuntimeException.
	 */
	private void selectItem( final int index) {
		if ( index < 0 || index >= items.size())
			throw new RuntimeException( "Index out of bounds.");

		selectedIndex = index;
		scrollToSelection();

		refresh();
	}

	private void notifyChosen( final int index) {
		if ( choiceListener != null)
			choiceListener.onIndexChosen( index);
	}

	private void setExpanded( final boolean e) {
		expanded = e;

		computeLayout();

		savedIndex = selectedIndex;

		if ( e)
			scrollToSelection();

		// invoke appropriate callbacks
		parent.onLayout();
		parent.refresh();
	}

	/**
	 * Ignored unless a drag is in progress. For content taller than the box, the offset is held
	 * between dropHeight - contentHeight and 0; content 200 in a 120 box gives -80 to 0.
	 */
	public final void scrollBy( final int delta) {
		if ( !dragging)
			return;

		synchronized ( lock) {
			scrollOffset += delta;

			// bounds
			if ( scrollOffset > 0)
				scrollOffset = 0;
			else if ( scrollOffset + contentHeight < dropHeight)
				scrollOffset = dropHeight - contentHeight;

			scrollBar.setPosition( scrollOffset);
		}

		refresh();
	}

	protected final void paint( final Graphics g, final boolean focused) {
		synchronized ( lock) {
			if ( !sized)
				return;

			int top = y + 4;
			int count;
			int limit;

			int frameH = headerHeight - 8;

			g.clipRect( x, y, width, height);

			// draw heading; calculate layout parameters
			if ( caption != null) {
				if ( focused) {
					g.setColor( 0x333333);
					g.setFont( plainFont);
					g.drawString( caption, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
				}

				top += plainFont.getHeight();
				frameH -= plainFont.getHeight();
			}

			Screen.drawTiledFrame( g, Theme.imgDropDownField, x + 4, top, width - 8, frameH);

			// draw selected item
			g.setFont( boldFont);
			g.setColor( 30, 30, 30);

			if ( selectedIndex != -1)
				g.drawString( ( String) items.elementAt( selectedIndex), x + 4 + paddingX, top + paddingY, Graphics.TOP | Graphics.LEFT);

			if ( expanded) {
				Screen.drawTiledFrame( g, Theme.imgDropDownList, x + 4, dropTop, width - 8, dropHeight);

				// draw scrollbar, if necessary
				if ( contentHeight > dropHeight) {
					scrollBar.setBounds( x + scrollBarX, dropTop, dropHeight - 2, dropHeight, contentHeight, scrollOffset);
					scrollBar.paint( g);
				}

				// draw drop items
				g.setColor( 30, 30, 30);
				g.clipRect( x + 12, dropTop + paddingY, scrollBarX - 16, dropHeight - 2 * paddingY);

				count = 0;
				// Rows start at the box's inner top shifted by the offset. Drawing stops after the
				// first row whose top passes the bottom padding, and the clip hides partial rows.
				limit = scrollOffset + dropTop + paddingY;

				while ( count < items.size() && limit <= dropTop + dropHeight - paddingY) {
					final int baseline = limit + itemHeight;

					// highlight selected item
					if ( count == selectedIndex)
						Screen.drawFrame( g, x + 12, limit, scrollBarX - 16, itemHeight);

					g.drawString( ( String) items.elementAt( count), x + 12 + paddingX, baseline - 1, Graphics.BOTTOM | Graphics.LEFT);
					count++;
					limit += itemHeight;
				}

				display.paintSoftKeys( g, selectLabel, cancelLabel);
			}
		}
	}

	/**
	 * A release ending a drag hands its y to the scroll bar's animation. Otherwise the hit tests
	 * run in order: the scroll bar strip, then the header field, then the drop rows.
	 */
	protected final void onPointerReleased( final int x, final int y) {
		if ( dragging) {
			scrollBar.animateTo( y);

			return;
		}

		// drop scrollbar?
		if ( expanded && x > this.x + scrollBarX - 2 && x < this.x + scrollBarX - 2 + 4) {
			scrollBar.setOrigin( y);

			return;
		}

		// header
		else if ( x > this.x + 4 && x < this.x + width - 4 && y < this.y + headerHeight - 4 && y > this.y + headerHeight - 2 * paddingY - boldFont.getHeight() - 4) {
			if ( expanded)
				selectedIndex = savedIndex; // undo changes

			setExpanded( !expanded);

			return;
		}

		// drop box item?
		else if ( x > this.x + 12 && x < this.x + width - 24 && y > dropTop + paddingY && y < dropTop + dropHeight - paddingY) {
			int clicked;

			// Turns y back into a row: with dropTop 100, paddingY 4, offset -28 and rows of 14, y
			// 120 gives 58 / 14 - 1 = 3, the row spanning 118 to 131.
			clicked = ( y - paddingY - dropTop - scrollOffset + itemHeight) / itemHeight - 1;

			// second click on the selected item?
			if ( selectedIndex == clicked) {
				setExpanded( false);

				notifyChosen( selectedIndex);
			} else
				selectItem( clicked);
		}
	}

	protected final void onPointerPressed( final int x, final int y) {
		dragging = false;

		scrollBar.setOrigin( y);
	}

	protected final void onPointerDragged( final int x, final int y) {
		if ( !expanded)
			return;

		dragging = true;

		scrollBar.scrollTo( y);
	}

	/**
	 * The cases fall through. When collapsed, -6 and -7 drop into -2, which breaks and returns
	 * false. -2 and -1 step the selection to the next and previous index, stopping at either end.
	 * -5, 10 and 13 toggle the box and notify on close without restoring savedIndex.
	 */
	protected final boolean handleKey( final int keyCode) {
		if ( !selectable)
			return false;

		// let listeners intercept key press first
		if ( listener != null && listener.interceptKey( keyCode))
			return true;

		switch ( keyCode) {
			case -6:
				// accept the current item
				if ( expanded) {
					setExpanded( false);

					notifyChosen( selectedIndex);

					return true;
				}

				/* no break */
			case -7: // escape
				if ( expanded) {
					selectedIndex = savedIndex; // undo changes
					setExpanded( false);

					return true;
				}

				/* no break */
			case -2:
				if ( expanded) {
					if ( selectedIndex < items.size() - 1)
						selectItem( selectedIndex + 1);

					return true;
				}

				break;

			case -5:
			case 10:
			case 13:
				setExpanded( !expanded);

				// new item is selected; notify listener
				if ( !expanded)
					notifyChosen( selectedIndex);

				return true;

			case -1:
				if ( expanded) {
					if ( selectedIndex > 0)
						selectItem( selectedIndex - 1);

					return true;
				}

				break;
		}

		return false;
	}

	/**
	 * Vector.elementAt throws when nothing is selected and selectedIndex is -1.
	 */
	public final String getSelectedItem() {
		return ( String) items.elementAt( selectedIndex);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex( final int index) {
		this.selectedIndex = index;

		refresh();
	}

	/**
	 * The first appended item becomes the selection. Layout is recomputed only once sized, and the
	 * parent relayout and refresh happen outside the lock.
	 */
	public final void append( final String item) {
		synchronized ( lock) {
			items.addElement( item);

			if ( selectedIndex == -1) {
				selectedIndex = 0;
				savedIndex = 0;
			}

			if ( sized)
				computeLayout();
		}

		if ( sized) {
			parent.onLayout();
			refresh();
		}
	}

	public final int size() {
		return items.size();
	}

	/**
	 * The parent relays out only while expanded, since the collapsed height does not depend on the
	 * item count.
	 */
	public final void clear() {
		synchronized ( lock) {
			selectedIndex = -1;
			savedIndex = -1;

			// free memory immediately
			items.removeAllElements();

			if ( sized) {
				if ( expanded) {
					computeLayout();

					parent.onLayout();
				}

				refresh();
			}
		}
	}

	public final void setListener( final IndexListener listener) {
		this.choiceListener = listener;
	}
}
