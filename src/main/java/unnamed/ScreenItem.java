/*
 * Holds the state every widget shares: bounds, padding, size and visibility flags, a lock that
 * subclasses hold while changing bounds and painting, and commands. Subclasses supply layout and
 * paint. refresh and setTitle repaint through the static root screen, which must be set before
 * they run, as must setActive(true). When an item becomes active, the root rebuilds the soft keys;
 * pushCommands then adds this item's options and takes the right soft key only if none is set yet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * Base of every widget and screen: bounds, state, commands and key hooks.
 */
public abstract class ScreenItem {

    // the one root screen
    protected static Screen display;

    protected int x, y, width, height;
    protected int paddingX, paddingY;
    protected final Object lock = new Object();
    protected boolean sized;
    protected boolean visible, active;
    /**
     * Items are selectable unless a subclass or setSelectable turns it off, as LinkItem does.
     */
    protected boolean selectable = true;
    protected Component parent;
    protected ChatScreen listener;
    protected CommandListener2 commandListener;
    protected String title;
    protected MenuItem defaultCmd;
    /**
     * Option commands are kept in the order added and are copied to the root's command list in
     * that order.
     */
    private Vector optionCommands = new Vector();

    ScreenItem() {
    }

    protected ScreenItem(Component parent) {
        this.parent = parent;
    }

    protected abstract void layout(int width, int height);

    protected abstract void paint(Graphics g, boolean clear);

    protected void setPosition2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    protected void setActive(boolean active) {
        this.active = active;
        // the focused item decides the soft keys
        if (active) {
            display.pushCommands();
        }
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    protected boolean handleKey(int keyCode) {
        return false;
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    // children push first, so the innermost default command takes the right soft key
    protected void pushCommands() {
        for (int i = 0; i < optionCommands.size(); i++) {
            display.commands.addElement(optionCommands.elementAt(i));
        }
        // A null default leaves the slot open for the next item that pushes.
        if (display.rightCommand == null) {
            display.rightCommand = defaultCmd;
        }
    }

    public void refresh() {
        display.repaintScreen(this);
    }

    void handleCommand(MenuItem item) {
        // Each command gets its own new CommandThread, so this call returns at once.
        new CommandThread(this, item).start();
    }

    public void addCommand(MenuItem item) {
        optionCommands.addElement(item);
    }

    public void setDefaultCommand(MenuItem item) {
        defaultCmd = item;
    }

    public void setCommandListener(CommandListener2 listener) {
        commandListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        refresh();
    }

    public String getTitle() {
        return title;
    }

    public void setPaddingX(int paddingX) {
        this.paddingX = paddingX;
    }

    public void setPaddingY(int paddingY) {
        this.paddingY = paddingY;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setListener(ChatScreen listener) {
        this.listener = listener;
    }
}
