/*
 * Draws a scrollable list of collapsible groups and lets the user move through it with keys or the
 * pointer. Group headers and their entries sit in one flat items vector, each header directly
 * followed by its entries, while groups holds the headers in order with their row, span and column
 * counts. Mutators change these counts under lock and set dirty, and the next paint re-lays out
 * and scrolls to the selection. The selection is kept twice: selectedIndex counts visible rows,
 * selectedRow indexes items, and selectIndex converts the first into the second.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GroupedList extends Component implements IndexListener2 {

	private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	protected Vector items = new Vector();

	// group headers in display order
	protected Vector groups = new Vector();

	private int anchorY = 0;

	/**
	 * Vertical offset added to every row position; it stays at or below zero, and more negative
	 * values scroll the content up.
	 */
	private int scrollY = 0;

	/**
	 * Absolute y of the view's bottom edge, set in setPosition2 from the height given by layout.
	 */
	private int viewBottom;

	// who listens for events
	private BuddyList itemListener;

	/**
	 * Row height is the bold font height plus 4, but at least 18: a 12 px font gives 18, a 16 px
	 * font gives 20.
	 */
	private int itemHeight = boldFont.getHeight() + 4 > 18 ? boldFont.getHeight() + 4 : 18;

	// current group
	private Cell currentGroup = null;
	
	// selected group (may be the same as current group)
	private Cell selectedGroup = null;

	/**
	 * Number of rows that can be selected: headers plus the enabled entries of open groups.
	 */
	private int itemCount = 0;

	/**
	 * Selection as a position among visible rows, or -1 when nothing is selected.
	 */
	private int selectedIndex = -1;

	/**
	 * Selection as an index into items, which also counts hidden entries and the entries of closed
	 * groups.
	 */
	private int selectedRow = -1;

	/**
	 * True when selectedRow points at a group header, so activation toggles the group instead of
	 * notifying the listener.
	 */
	private boolean groupSelected;

	/**
	 * Set by mutators; paint recomputes the content size and scrolls to the selection before
	 * drawing.
	 */
	private boolean dirty;

	private ScrollBar scrollBar = new ScrollBar(this);

	private int contentWidth;

	private int contentHeight;

	private boolean pointerDragging;

	public GroupedList(Component screen) {
		super(screen);
	}

	/**
	 * Resets scrolling to the top because the old offset may not fit the new size.
	 */
	protected final void layout(int availWidth, int availHeight) {
		synchronized (lock) {
			width = availWidth;
			height = availHeight;
			scrollY = 0;
			layoutItems();
			sized = true;
		}
	}

	private void layoutItems() {
		// Content height covers every visible row plus top and bottom padding; 4 px of width are
		// kept for the scroll bar when it shows.
		contentHeight = itemHeight * itemCount + (paddingY << 1);
		contentWidth = width;
		if (scrollBarVisible) {
			contentWidth -= 4;
		}
	}

	protected final void setPosition2(int absX, int absY) {
		synchronized (lock) {
			super.setPosition2(absX, absY);
			viewBottom = absY + height;
		}
	}

	protected final void paint(Graphics graphics, boolean clear) {
		if (!sized) {
			return;
		}
		if (dirty) {
			layoutItems();
			scrollToSelected();
			dirty = false;
		}

		graphics.clipRect(x, y, width, height);
		paintBackground(graphics);

		if (scrollBarVisible && contentHeight != 0) {
			scrollBar.setBounds(x + width - 4, y, height, height, contentHeight, scrollY);
			scrollBar.paint(graphics);
		}

		graphics.setFont(boldFont);
		// itemOffset is the top of the next visible row; it advances only for enabled entries, so
		// hidden entries take no space.
		int itemOffset = y + paddingY + scrollY;
		Cell currentG = null;

		// Narrows the clip to the content area so long labels do not run under the scroll bar.
		graphics.clipRect(x + paddingX, y, contentWidth - 2 * paddingX, height);

		synchronized (lock) {
			for (int i = 0; i < items.size(); i++) {
				if (i == selectedRow) {
					// selected
					Screen.drawFrame(graphics, x + paddingX, itemOffset, contentWidth - 2 * paddingX, itemHeight);
				}

				ListEntry item;
				// A header sets currentG for the entries after it, so items must start with a
				// group header or the currentG checks below fail.
				if ((item = (ListEntry) items.elementAt(i)) instanceof Cell) {
					currentG = (Cell) item;
					graphics.setColor(Theme.colorHighlight);
				} else {
					graphics.setColor(0x00333333);
				}

				if (item.enabled) {
					Image imgIcon = item.icon;
					int margin = 0;
					// Entries are indented by 8 px; the header itself gets the open or closed
					// group icon in place of its own.
					if (i != currentG.row) {
						margin = 8;
					} else {
						if (currentG.selected) {
							imgIcon = Theme.imgGroupOpen;
						} else {
							imgIcon = Theme.imgGroupClosed;
						}
					}

					if (itemOffset + itemHeight > y && itemOffset < viewBottom) {
						// draw only rows inside the visible area
						if (imgIcon != null) {
							graphics.drawImage(imgIcon, x + paddingX + 4 + margin, itemOffset + itemHeight / 2, Graphics.VCENTER | Graphics.LEFT);
							graphics.drawString(items.elementAt(i).toString(), x + paddingX + imgIcon.getWidth() + 8 + margin, itemOffset + itemHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
						} else {
							graphics.drawString(items.elementAt(i).toString(), x + paddingX + 4 + margin, itemOffset + itemHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
						}
					}

					itemOffset += itemHeight;
				}
				// For a closed group this runs on its header and jumps i over its span - 1
				// entries, so the loop increment lands on the next header.
				if (!currentG.selected) {
					// skip closed groups
					i += currentG.span - 1;
				}
			}
		}
	}

	private void scrollToSelected() {
		if (selectedIndex == -1) {
			return;
		}

		// Top of the selected row on screen; the index counts only visible rows, matching how
		// paint advances itemOffset.
		int selY = y + paddingY + itemHeight * selectedIndex + scrollY;
		if (selectedIndex == 0 || contentHeight <= height) {
			// make sure the list is fully scrolled up
			scrollY = 0;
		} else if (selectedIndex == itemCount - 1 && selY + itemHeight > viewBottom) {
			// wants the bottom-most element
			scrollY = height - contentHeight;
		} else if (selY + itemHeight > viewBottom) {
			// Scrolls up just by the overflow: with y 0, padding 0, height 90 and itemHeight 18,
			// index 5 gives selY 90, so scrollY drops by 18.
			scrollY -= selY + itemHeight - viewBottom;
		} else if (selY < y) {
			scrollY += y - selY;
		}
		// The two clamps keep the content from leaving a gap below its end and from moving down
		// past the top.
		if (scrollY + y + contentHeight < viewBottom) {
			scrollY = viewBottom - contentHeight - y;
		}
		if (scrollY > 0) {
			scrollY = 0;
		}
		scrollBar.setPosition(scrollY);
	}

	/**
	 * Walks items counting visible rows down with j: headers always count, enabled entries count,
	 * and closed groups skip their entries. The row where j falls below zero becomes selectedRow.
	 * With items [open G0, a, hidden b, closed G1, c] and selIdx 2, G0 and a bring j to 0, b is
	 * passed over, and G1 brings it to -1, so selectedRow is 3 and groupSelected is true.
	 */
	private void selectIndex(int selIdx) {
		if (selIdx < 0 || selIdx >= itemCount) {
			return;
		}
		selectedIndex = selIdx;
		Cell currentG = (Cell) items.elementAt(0);
		for (int i = 0, j = selIdx; j >= 0; i++) {
			ListEntry item;
			selectedRow = i;
			if ((item = (ListEntry) items.elementAt(i)) instanceof Cell) {
				if (!(currentG = (Cell) item).selected) {
					i += currentG.span - 1;
				}
				--j;
			} else if (item.enabled) {
				--j;
			}
		}
		selectedGroup = currentG;
		groupSelected = selectedRow == selectedGroup.row;
	}

	private void shiftGroupStarts(int group, int diff) {
		// Moves the header row of every later group down by one after an entry is inserted before
		// them.
		for (int i = group + 1; i < groups.size(); i++) {
			((Cell) groups.elementAt(i)).row++;
		}
	}

	private void shiftGroupStartsBy(int group, int diff) {
		// Moves the header row of every later group up by diff after diff rows are removed before
		// them.
		for (int i = group + 1; i < groups.size(); i++) {
			((Cell) groups.elementAt(i)).row -= diff;
		}
	}

	private void activateSelected() {
		if (selectedRow == -1) {
			return;
		}
		// Opening a group adds its enabled entries (column minus the header) to the visible count
		// and closing removes them; dirty makes the next paint re-lay out and rescroll.
		if (groupSelected) {
			if (!selectedGroup.selected) {
				synchronized (lock) {
					selectedGroup.selected = true;
					itemCount += selectedGroup.column - 1;
					dirty = true;
				}
				refresh();
			} else {
				synchronized (lock) {
					selectedGroup.selected = false;
					itemCount -= selectedGroup.column - 1;
					dirty = true;
				}
				refresh();
			}
		} else {
			if (itemListener != null) {
				itemListener.onItemSelected((ListEntry) items.elementAt(selectedRow));
			}
		}
	}

	protected final boolean handleKey(int keyCode) {
		if (!active) {
			return false;
		}
		if (listener != null && listener.interceptKey(keyCode)) {
			return true;
		}
		// An empty list leaves the key unhandled so other components can use it.
		if (items.size() == 0) {
			return false;
		}

		switch (keyCode) {
			// Moves down one row, wrapping from the last row back to the first header.
			case -39:
			case -2:
			case Canvas.KEY_NUM8:
				if (itemCount != -1) {
					selectedIndex++;
					if (selectedIndex >= itemCount) {
						selectedGroup = (Cell) items.elementAt(0);
						selectedIndex = 0;
						selectedRow = 0;
						groupSelected = true;
					} else {
						selectIndex(selectedIndex);
					}
				}
				scrollToSelected();
				refresh();
				return true;
			case -38:
			case -1:
			case Canvas.KEY_NUM2:
				// Moves up one row, wrapping from the first row to the last.
				if (itemCount != 0) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = itemCount - 1;
					}
					selectIndex(selectedIndex);
				}
				scrollToSelected();
				refresh();
				return true;
			case -42:
			case -5:
			case 10:
			case 13:
			case Canvas.KEY_NUM5:
				activateSelected();
				return true;
			// Jumps five rows up, stopping at the first row.
			case Canvas.KEY_NUM3:
				selectedIndex -= 5;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				selectIndex(selectedIndex);
				scrollToSelected();
				refresh();
				return true;
			// Jumps five rows down, stopping at the last row.
			case Canvas.KEY_NUM9:
				selectedIndex += 5;
				if (selectedIndex >= itemCount) {
					selectedIndex = itemCount - 1;
				}
				selectIndex(selectedIndex);
				scrollToSelected();
				refresh();
				return true;
		}

		return false;
	}

	protected final void onPointerPressed(int x, int y) {
		pointerDragging = false;
		// A press starts a possible drag; a release with no drag in between is treated as a tap.
		scrollBar.setOrigin(y);
	}

	protected final void onPointerReleased(int x, int y) {
		if (pointerDragging) {
			scrollBar.animateTo(y);
		} else {
			int itemIndex;
			// Adding itemHeight before dividing and subtracting 1 after keeps taps above the first
			// row negative: an offset of -5 with itemHeight 18 gives 13 / 18 - 1 = -1, whereas -5
			// / 18 would give row 0.
			if ((itemIndex = (y - (this.y + scrollY + paddingY) + itemHeight) / itemHeight - 1) >= 0 && itemIndex < items.size()) {
				if (itemIndex == selectedIndex) {
					// tap triggers a select
					activateSelected();
				} else {
					// tap on another element selects it
					selectIndex(itemIndex);
					scrollToSelected();
					refresh();
				}
			}
		}
	}

	protected final void onPointerDragged(int x, int y) {
		pointerDragging = true;
		scrollBar.scrollTo(y);
	}

	public final void clearAll() {
		synchronized (lock) {
			items.removeAllElements();
			groups.removeAllElements();
			selectedRow = -1;
			itemCount = 0;
			selectedIndex = -1;
			currentGroup = null;
			scrollY = 0;
			dirty = true;
		}
		refresh();
	}

	public final void removeGroup(Cell group) {
		try {
			synchronized (lock) {
				// Removing the last group empties everything; clearAll takes the same lock again,
				// which Java monitors allow.
				if (groups.size() == 1) {
					clearAll();
					return;
				}

				// Later headers move up by this group's span, and every later entry, headers
				// included, drops its group index by one.
				shiftGroupStartsBy(group.priority, group.span);
				for (int i = group.row + group.span; i < items.size(); i++) {
					ListEntry item;
					(item = (ListEntry) items.elementAt(i)).priority--;
				}

				// Entries are removed from the end of the block backwards so earlier indices stay
				// valid; only enabled entries of an open group were counted as visible.
				for (int i = group.row + group.span - 1; i > group.row; i--) {
					ListEntry e;
					if (group.selected) {
						if ((e = (ListEntry) items.elementAt(i)).enabled) {
							itemCount--;
						}
					}
					items.removeElementAt(i);
				}
				items.removeElementAt(group.row);
				groups.removeElementAt(group.priority);
				// The header is always counted, so it leaves the count here, and the selection
				// restarts at the first row.
				itemCount--;
				selectIndex(0);
				dirty = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refresh();
	}

	public final void removeItem(ListEntry item, boolean refresh) {
		synchronized (lock) {
			Cell g = (Cell) groups.elementAt(item.priority);
			int itemRow;
			// itemRow is the entry's position inside its group, valid from 0 to span - 2; anything
			// else, including an item not in items, throws.
			if ((itemRow = items.indexOf(item) - g.row - 1) < 0 || itemRow >= g.span - 1) {
				throw new RuntimeException("Index out of bounds.");
			}
			items.removeElement(item);
			g.span--;
			if (item.enabled) {
				g.column--;
				if (g.selected) {
					itemCount--;
				}
			}
			shiftGroupStartsBy(item.priority, 1);

			// adjust current item in group if the last removed was before it
			if (selectedRow > items.size() - 1 || g.row + itemRow + 1 < selectedRow) {
				selectedRow--;
				if (g.selected && item.enabled) {
					selectedIndex--;
				}
			}
			dirty = true;
		}
		if (refresh) {
			refresh();
		}
	}

	public final void hideItem(ListEntry item) {
		// Hiding an already hidden entry does nothing.
		if (!item.enabled) {
			return;
		} else {
			synchronized (lock) {
				int groupIndex = item.priority;
				Cell g = (Cell) groups.elementAt(groupIndex);
				int itemRow;
				if ((itemRow = items.indexOf(item) - g.row - 1) < 0
						|| itemRow >= g.span - 1) {
					throw new RuntimeException("Item not found.");
				}

				// it is enabled
				g.column--;
				if (g.selected) {
					itemCount--;
				}
				item.enabled = false;

				// if hidden element is in a selected group move last item up
				if (g.row + itemRow + 1 < selectedRow
						|| selectedIndex >= itemCount) {
					if (g.selected) {
						selectedIndex--;
					}
				}
				selectIndex(selectedIndex);
			}
		}
		dirty = true;
	}

	public final void showItem(ListEntry item) {
		synchronized (lock) {
			if (item.enabled) {
				return;
			}

			int groupIndex = item.priority;
			int itemRow = items.indexOf(item);
			Cell g = (Cell) groups.elementAt(groupIndex);

			g.column++;
			if (g.selected) {
				itemCount++;
			}
			item.enabled = true;

			// if displayed element is behind selected one, move last item down
			if (itemRow < selectedRow) {
				if (g.selected) {
					selectedIndex++;
				}
			}
			selectIndex(selectedIndex);
		}
		dirty = true;
	}

	public final void insertItem(int groupIndex, int itemRow, ListEntry item) {
		Cell g;
		synchronized (lock) {
			item.priority = groupIndex;
			g = (Cell) groups.elementAt(groupIndex);
			// itemRow may equal span - 1, which appends after the group's last entry.
			if (itemRow < 0 || itemRow > g.span - 1) {
				throw new RuntimeException("Invalid insertion index.");
			}
			g.span++;
			if (item.enabled) {
				g.column++;
			}
			items.insertElementAt(item, g.row + itemRow + 1);
			shiftGroupStarts(groupIndex, 1);

			if (g.selected) {
				if (item.enabled) {
					itemCount++;
				}
			}
			// if inserted element is at or behind the selected one, move last item down
			if (g.row + itemRow + 1 <= selectedRow) {
				selectedRow++;
				if (g.selected) {
					if (item.enabled) {
						selectedIndex++;
						scrollToSelected();
					}
				}
			}
			layoutItems();
		}
		// Inserting into a closed group changes nothing on screen, so no repaint is requested.
		if (g.selected) {
			refresh();
		}
	}

	public final void addGroup(Cell group) {
		synchronized (lock) {
			currentGroup = group;
			// Headers are appended at the end, so groups must be added in display order, before
			// entries are inserted into them.
			group.row = items.size();
			// The first group added becomes the selection.
			if (selectedIndex == -1) {
				selectedRow = 0;
				selectedIndex = 0;
				groupSelected = true;
				selectedGroup = currentGroup;
			}
			groups.addElement(currentGroup);
			synchronized (lock) {
				if (currentGroup == null) {
					throw new RuntimeException("No groups created.");
				}
				items.addElement(group);

				if (currentGroup.selected) {
					if (group.enabled) {
						itemCount++;
					}
				}
				if (group.enabled) {
					currentGroup.column++;
				}
				currentGroup.span++;
				// The header's priority holds its index in groups, just as entries' priority does.
				group.priority = groups.size() - 1;
				layoutItems();
			}
			if (currentGroup.selected) {
				refresh();
			}
			itemCount++;
		}
		
		refresh();
	}

	public final boolean isGroupSelected() {
		return groupSelected;
	}

	public final ListEntry getSelectedItem() {
		return (ListEntry) items.elementAt(selectedRow);
	}

	public final ListEntry getItem(int groupIndex, int itemIndex) {
		Cell row = (Cell) groups.elementAt(groupIndex);
		// itemIndex counts the group's entries from 0, not counting the header.
		return (ListEntry) items.elementAt(row.row + itemIndex + 1);
	}

	public final void setItemLabelAndImage(ListEntry item, String label, Image image) {
		item.label = label;
		item.icon = image;
		refresh();
	}

	/**
	 * Sets the title of the group at the given group index
	 */
	public final void setGroupTitle(int groupIndex, String title) {
		synchronized (lock) {
			Cell group = (Cell) groups.elementAt(groupIndex);
			ListEntry row = (ListEntry) items.elementAt(group.row);
			row.label = title;
		}
		refresh();
	}

	public final int getItemCount(int groupIndex) {
		// Span includes the header, so the entry count is span - 1.
		return ((Cell) groups.elementAt(groupIndex)).span - 1;
	}

	public final void setListener(BuddyList deliverTo) {
		itemListener = deliverTo;
	}

	public final void scrollBy(int delta) {
		// Only pointer drags scroll directly; the offset is clamped the same way as in
		// scrollToSelected.
		if (!pointerDragging) {
			return;
		}
		synchronized (lock) {
			scrollY += delta;
			if (scrollY + y + contentHeight < viewBottom) {
				scrollY = viewBottom - contentHeight - y;
			}
			if (scrollY > 0) {
				scrollY = 0;
			}
			scrollBar.setPosition(scrollY);
		}
		refresh();
	}

}
