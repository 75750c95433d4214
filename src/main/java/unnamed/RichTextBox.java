package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextBox extends ScreenItem {
    private int lineCount = 1;
    private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font linkFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    private int lineHeight = linkFont.getHeight();
    private Vector items = new Vector();
    private Vector messages = new Vector();
    private int spare = 0;
    private TextState selected;
    private int selectedIndex = -1;
    private Point layoutPos = new Point(0, 0);

    public RichTextBox(Component display) {
        super(display);
        paddingX = 4;
    }

    protected final void layout(int width, int height) {
        synchronized (lock) {
            this.width = width;
            layoutItems();
            refreshHeight();
            sized = true; }
    }

    private boolean refreshHeight() {
        synchronized (lock) {
            int oldHeight = this.height;
            if (width <= 16) { return false; }
            this.height = lineCount * lineHeight + 2 * paddingY;
            if (0 > this.height) { this.height = 0; }
            if (0 > width) { width = 0; }
            return oldHeight != this.height;
        }
    }

    private void layoutItems() {
        lineCount = 1;
        if (width < 16) { return; }
        Point p1 = new Point(0, 0);
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof TextState) {
                TextState k1 = (TextState)items.elementAt(i);
                k1.end = (lineCount - 1) * lineHeight;
                k1.start = p1.x;
                layoutText(k1, p1, k1.dirty ? linkFont : plainFont);
                k1.cursor = lineCount * lineHeight; }
            else if (items.elementAt(i) instanceof ImageSlot) {
                ImageSlot bm1 = (ImageSlot)items.elementAt(i);
                bm1.frameHeight = (lineCount - 1) * lineHeight;
                bm1.frameWidth = p1.x;
                layoutImage(bm1, p1); } }
        layoutPos = p1;
    }

    // Wraps the text in place: '\0' marks a space turned into a line break, '\u0001' an inserted break.
    private void layoutText(TextState k1, Point p1, Font font) {
        if (width < 16) { return; }
        StringBuffer text = k1.text;
        k1.end = (this.lineCount - 1) * lineHeight;
        k1.start = p1.x;
        int pos = 0;
        int lastSpace = -1;
        int lineX = p1.x + 2 * paddingX;
        for (int idx = 0; idx < text.length(); idx++) {
            char ch;
            if ((ch = text.charAt(idx)) == '\0') { text.setCharAt(idx, ' '); ch = ' '; }
            else if (ch == '\u0001') { text.deleteCharAt(idx); ch = text.charAt(idx); }
            if (ch == ' ') { lastSpace = idx; }
            else if (ch == '\n') { lastSpace = -1;
                                   p1.x = 0;
                                   this.lineCount++;
                                   lineX = 2 * paddingX;
                                   continue; }
            if ((lineX += font.charWidth(ch)) > width) {
                if (lastSpace == -1) {
                    if (p1.x != 0) { text.insert(0, '\u0001');
                                     idx = 0; }
                        
                    else { text.insert(idx, '\u0001'); } }
                else { text.setCharAt(lastSpace, '\0');
                       idx = lastSpace; }
                lineX = 2 * paddingX;
                lastSpace = -1;
                p1.x = 0;
                this.lineCount++; } }
        p1.x = lineX - 2 * paddingX;
    }

    private void layoutImage(ImageSlot bm1, Point p1) {
        Image icon = bm1.icon;
        if (p1.x + icon.getWidth() + (paddingX << 1) > width) { this.lineCount++;
                                                                p1.x = 0; }
        bm1.frameHeight = (this.lineCount - 1) * lineHeight;
        bm1.frameWidth = p1.x;
        p1.x += icon.getWidth() + 1;
    }

    protected final void paint(Graphics graphics, boolean focused) {
        if (!sized) { return; }
        synchronized (lock) {
            int clipY = graphics.getClipY();
            int clipBottom = graphics.getClipY() + graphics.getClipHeight();
            Point point = new Point(0, this.y + this.paddingY);
            for (int i1 = 0; i1 < this.items.size() && point.y <= clipBottom; i1++) {
                Object o;
                if ((o = this.items.elementAt(i1)) instanceof TextState) {
                    TextState textItem = (TextState)o;
                    if (this.y + textItem.cursor >= clipY && this.y + textItem.end < clipBottom) {
                        point.x = textItem.start;
                        point.y = this.y + this.paddingY + textItem.end;
                        Point pos = point;
                        TextState state = textItem;
                        Graphics gfx = graphics;
                        RichTextBox box = this;
                        Font font = state.dirty ? box.linkFont : box.plainFont;
                        gfx.setFont(font);
                        gfx.setColor(state.mode);
                        StringBuffer text = state.text;
                        int start = 0;
                        Object previous = null;
                        int limit = gfx.getClipY() + gfx.getClipHeight();
                        int i;
                        // Leaving this block skips the rest of the item once a line falls below the clip.
                        drawText: {
                        for (i = 0; i < text.length(); i++) {
                            if (text.charAt(i) == '\n' || text.charAt(i) == '\0' || text.charAt(i) == '\u0001') {
                                char[] chars = new char[i - start];
                                text.getChars(start, i, chars, 0);
                                if (pos.y >= limit) { break drawText; }
                                if (state == box.selected && box.active) {
                                    gfx.setColor(14216187);
                                    gfx.fillRect(box.x + pos.x + box.paddingX, pos.y, font.charsWidth(chars, 0, chars.length), box.lineHeight);
                                    gfx.setColor(state.mode); }
                                gfx.drawChars(chars, 0, chars.length, box.x + pos.x + box.paddingX, pos.y + box.lineHeight, Graphics.BOTTOM | Graphics.LEFT);
                                pos.y += box.lineHeight;
                                pos.x = 0;
                                start = i + 1; } }
                        if (start < text.length()) {
                            char[] chars = new char[text.length() - start];
                            text.getChars(start, text.length(), chars, 0);
                            if (pos.y < limit) {
                                if (state == box.selected && box.active) {
                                    gfx.setColor(14216187);
                                    gfx.fillRect(box.x + pos.x + box.paddingX, pos.y, font.charsWidth(chars, 0, chars.length), box.lineHeight);
                                    gfx.setColor(state.mode); }
                                gfx.drawChars(chars, 0, chars.length, box.x + pos.x + box.paddingX, pos.y + box.lineHeight, Graphics.BOTTOM | Graphics.LEFT); }
                            pos.x += font.charsWidth(chars, 0, chars.length); } } } }
                else if (o instanceof ImageSlot) {
                    ImageSlot imageItem = (ImageSlot)o;
                    if (this.y + imageItem.frameHeight + imageItem.icon.getHeight() >= clipY && this.y + imageItem.frameHeight < clipBottom) {
                        point.x = imageItem.frameWidth;
                        point.y = this.y + this.paddingY + imageItem.frameHeight;
                        Point pos = point;
                        ImageSlot slot = imageItem;
                        Graphics gfx = graphics;
                        RichTextBox box = this;
                        Image icon = slot.icon;
                        gfx.drawImage(icon, box.x + pos.x + box.paddingX, pos.y + box.lineHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                        pos.x += icon.getWidth() + 1; } } }
        }
}

protected final boolean handleKey(int key) {
    if (this.listener != null && this.listener.interceptKey(key)) { return true; }
    if (key == -1 || key == -38) {
        if (this.selectedIndex <= 0) { return false; }
        TextState prev = (TextState)this.messages.elementAt(this.selectedIndex - 1);
        if (this.y + prev.end >= this.y) {
            this.selectedIndex--;
            this.selected = prev;
            this.parent.refresh();
            return true; } }
    else if (key == -2 || key == -39) {
        if (this.selectedIndex >= this.messages.size() - 1) { return false; }
        TextState next = (TextState)this.messages.elementAt(this.selectedIndex + 1);
        if (this.y + next.end < this.y + this.height) {
            this.selectedIndex++;
            this.selected = next;
            this.parent.refresh();
            return true; } }
    else if (key == -5 || key == -42) {
        if (this.selected == null) { return false; }
        StringBuffer buffer = new StringBuffer(this.selected.text.toString());
        for (int j = 0; j < buffer.length(); j++) {
        if (buffer.charAt(j) == '\0' || buffer.charAt(j) == '\u0001') { buffer.deleteCharAt(j); } }
        String url;
        if (!(url = buffer.toString()).startsWith("http://")) { url = new StringBuffer("http://").append(url).toString(); }
        ScreenItem.display.openUrl(url); }
    return false;
}

public final void appendText(String text) {
    appendColoredText(text, 0x333333);
}

public final void appendColoredText(String text, int color) {
    synchronized (lock) {
        while (text.length() > 0) {
        int wwwIndex = text.indexOf("www.");
        int httpIndex = text.indexOf("http://");
        if (wwwIndex == -1 || httpIndex != -1 && httpIndex < wwwIndex) { wwwIndex = httpIndex; }
        if (wwwIndex == -1) { break; }
        if (wwwIndex > 0) {
            addSegment(text.substring(0, wwwIndex), color, false);
            text = text.substring(wwwIndex); }
        int end;
        if ((end = text.indexOf(" ")) == -1) { end = text.length(); }
            addSegment(text.substring(0, end), 0, true);
        if (end != text.length()) { text = text.substring(end); }
        else { text = ""; } }
        if (text.length() > 0) { addSegment(text, color, false); }
        refreshHeight(); }
    if (this.sized) {
        this.parent.onLayout();
        this.parent.refresh(); }
}

private void addSegment(String segment, int color, boolean dirty) {
    String normalized = segment.replace('\r', '\n');
    StringBuffer buffer = new StringBuffer(normalized);
    TextState k1 = new TextState(this);
    if (dirty) {
        color = 0xff;
        this.selected = k1;
        this.selectedIndex++; }
    k1.text = buffer;
    k1.dirty = dirty;
    k1.mode = color;
    this.items.addElement(k1);
    if (dirty) {
        this.messages.addElement(k1); }
    if (this.sized) {
        layoutText(k1, this.layoutPos, dirty ? this.linkFont : this.plainFont);
        k1.cursor = this.lineCount * this.lineHeight; }
}

public final void appendImage(Image icon) {
    synchronized (lock) {
    ImageSlot imageSlot;
    (imageSlot = new ImageSlot(this)).icon = icon;
    this.items.addElement(imageSlot);
    if (this.sized) {
        layoutImage(imageSlot, this.layoutPos); } }
    if (this.sized) {
    if (refreshHeight()) {
        this.parent.onLayout(); }
    this.parent.refresh(); }
}

public final void setText(String text) {
synchronized (lock) {
    this.items.removeAllElements();
    TextState k1;
    (k1 = new TextState(this)).text = new StringBuffer(text);
    this.items.addElement(k1);
    if (this.sized) {
        layoutItems(); } }
    if (this.sized) {
    if (refreshHeight()) {
        this.parent.onLayout(); }
    this.parent.refresh(); }
}

public final void setLineHeight(int lineHeight) {
    synchronized (lock) {
        this.lineHeight = lineHeight;
        layoutItems();
}

    if (this.sized) {
    if (refreshHeight()) {
        this.parent.onLayout(); }
    this.parent.refresh(); }
}

public final int getLineHeight() {
    return this
    .lineHeight;
}

public final void setFont(Font font) {
    synchronized (lock) {
        this.plainFont = font;
        this.linkFont = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
    this.lineHeight = this.linkFont.getHeight();
    layoutItems(); }
    if (this.sized) {
    if (refreshHeight()) {
        this.parent.onLayout(); }
    this.parent.refresh(); }
}

public final boolean isEmpty() {
    return this.items.size() == 0;
}

public final String getText() {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < this.items.size(); i++) {
    Object o;
    if ((o = this.items.elementAt(i)) instanceof TextState) {
        TextState k1 = (TextState)o;
        for (int i1 = 0; i1 < k1.text.length(); i1++) {
        char ch;
        if ((ch = k1.text.charAt(i1)) == '\0') { buffer.append(' '); }
        else if (ch != '\u0001') { buffer.append(ch); } } } }
return buffer
.toString();

}
   
}
