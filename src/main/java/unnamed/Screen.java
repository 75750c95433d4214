/*
 * Owns the single canvas and arbitrates among one current screen, a stack of modal screens above
 * it, and the soft-key command bar at the bottom. Keys go first to the top modal screen, then to a
 * registered listener, and reach the current screen only when neither exists. Unclaimed soft keys
 * become commands or open the options menu. Pointer events go to the modal or current screen,
 * except releases on the soft-key areas. Painting is either a full back-to-front pass or a redraw
 * of one child, chosen through repaintTarget. Screens are placed only after setBounds has run.
 */
package unnamed;

import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Screen extends Component{
    final static Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static boolean active2=false;
    public static boolean running=false;
    static Display lcdDisplay;
    final private static String optionsLabel=LabelStore.get("shGUICmdOptions");
    final private static Font titleFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final private static Font commandFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final private static Font textFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The bar is the title font height plus two, but never under 16; a 12-pixel font gives 14, so
     * 16 is used.
     */
    final private static int commandBarHeight=titleFont.getHeight()+2>16?titleFont.getHeight()+2:16;
    /**
     * Soft-key frames and their tap areas are as wide as eight capital O characters in the title
     * font.
     */
    final private static int softKeyWidth=titleFont.stringWidth("OOOOOOOO");
    /**
     * The divider line that drawTitleBar draws falls on the last pixel row of this height.
     */
    final private static int titleBarHeight=smallFont.getHeight()+2;

    private CanvasHost canvas=null;
    /**
     * Set by showMessage and cleared by hideMessage; while it is true, paint draws overlayText in
     * a notice frame at the top right.
     */
    private boolean messageVisible=false;
    private boolean wasShown=false;
    private String overlayText="";
    private RefreshThread messageThread;
    private ScreenItem currentScreen;
    private ScreenItem modalScreen;
    /**
     * Absolute right and bottom edges, set by setBounds; they anchor the command bar and the soft
     * keys.
     */
    private int rightEdge;
    private int bottomEdge;
    //history of modal screens
    private Stack screenStack=new Stack();
    /**
     * Tells the next paint call what to draw: this for a full pass, another item to redraw only
     * that child, null when nothing is pending. Starting as this makes the first paint a full one.
     */
    private ScreenItem repaintTarget=this;
    private MIDlet midlet;
    /**
     * Content area for screens: the whole screen minus the command bar, and minus the title bar
     * when the current screen has a title. updateLayout recomputes it.
     */
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    private Calendar calendar=Calendar.getInstance();
    private String clockText = "";

    /**
     * One menu serves as the level-0 options menu; closeOptions closes it together with any nested
     * submenus.
     */
    private static OptionsMenu optionsMenu = null;
    /**
     * Commands for the left soft key. The same Vector is handed to the options menu as its item
     * list, so pushCommands leaves it alone while that menu is modal.
     */
    Vector commands=new Vector();
    /**
     * Command bound to the right soft key, or null for no label and no action.
     */
    MenuItem rightCommand;
    RepeatTimer keyThread;
    private static Notice notifier = null;

    public Screen(MIDlet midlet)
    {
        super();
        lcdDisplay=Display.getDisplay(midlet);
        this.midlet=midlet;
        if(canvas!=null)
        {
            throw new RuntimeException("Can't create more instances of class Screen.");
        }
        // Publishes this instance through the static display field, which getInstance, the static
        // message helpers and drawTiledFrame read.
        display=this;
        canvas=new CanvasHost(lcdDisplay, this);
        optionsMenu = new OptionsMenu(this);
        KeyInput.init();
        new InputBoxScreen();
        // Starts the message, key-repeat and clock threads, each bound to this screen.
        messageThread=new RefreshThread(this);
        messageThread.start();
        keyThread=new RepeatTimer(this);
        keyThread.start();
        notifier = new Notice();
        ClockThread clockThread=new ClockThread(this);
        clockThread.start();
    }

    /**
     * Records the screen rectangle, derives the content area from it, and lays out the current
     * screen and every stacked screen into that area. Setting sized lets showScreen and pushScreen
     * place screens themselves from then on.
     */
    protected final synchronized void setBounds(int x, int y, int width, int height) {
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        bottomEdge=y+this.height;
        rightEdge=x+width;
        updateLayout();
        if(currentScreen!=null)
            placeCurrent(currentScreen);
        for(int i=0; i<screenStack.size(); i++)
        {
            placeStacked((ScreenItem)screenStack.elementAt(i));
        }
        sized=true;
    }

    /**
     * With y at 0, a 240x320 screen with a 16-pixel command bar and an 18-pixel title bar gives
     * clipY 18 and clipH 286 when the current screen has a title, otherwise clipY 0 and clipH 304.
     */
    private void updateLayout()
    {
        clipX=x;
        clipY=y;
        clipW=width;
        clipH=height-commandBarHeight;
        if(currentScreen != null && currentScreen.title != null)
        {
            clipY+=titleBarHeight;
            clipH-=titleBarHeight;
        }
    }

    /**
     * Intentionally empty: this component sizes itself in setBounds.
     */
    protected final void layout(int width, int height) {
    }

    /**
     * Modal screens get the same content area as the current screen, though paintChild draws them
     * clipped to the full screen.
     */
    private void placeStacked(ScreenItem screen)
    {
        screen.layout(clipW, clipH);
        screen.setPosition2(clipX, clipY);
    }

    private void placeCurrent(ScreenItem screen)
    {
        screen.layout(clipW, clipH);
        screen.setPosition2(clipX, clipY);
    }

    /**
     * Only the top modal screen, or the current screen when there is no modal screen, follows the
     * activity state; lower stacked screens stay inactive.
     */
    protected final void setActive(boolean active) {
        super.setActive(active);
        if(modalScreen!=null)
        {
            modalScreen.setActive(active);
        }
        else if(currentScreen!=null)
        {
            currentScreen.setActive(active);
        }
    }

    /**
     * Unlike activity, visibility reaches every stacked screen, because paint draws all of them
     * under the top one.
     */
    protected final void setVisible(boolean visible) {
        super.setVisible(visible);
        for(int i=0; i<screenStack.size(); i++)
        {
            ((ScreenItem)screenStack.elementAt(i)).setVisible(visible);
        }
        if(modalScreen!=null)
        {
            modalScreen.setVisible(visible);
        }
        if(currentScreen!=null)
        {
            currentScreen.setVisible(visible);
        }
    }

    /**
     * Replaces the current screen. The old one is deactivated and hidden and an open options menu
     * is closed. The new one is laid out once the screen is sized, has its commands collected, and
     * becomes active only if no modal screen holds input. Passing null leaves no current screen
     * but still repaints.
     */
    public final synchronized void showScreen(ScreenItem screen) {
        if(currentScreen!=null)
        {
            currentScreen.setActive(false);
            currentScreen.setVisible(false);
        }
        if(optionsMenu.isVisible())
        {
            optionsMenu.close();
        }
        currentScreen=screen;
        if(currentScreen!=null)
        {
            if(sized)
            {
                // The title bar may appear or vanish with the new screen, so the content area is
                // recomputed before placement.
                updateLayout();
                placeCurrent(currentScreen);
            }
            pushCommands();
            if(visible)
            {
                currentScreen.setVisible(true);
            }
            if(modalScreen==null)
            {
                currentScreen.setActive(true);
            }
        }
        refresh();
    }

    /**
     * Makes the given screen the top modal screen. Whatever held input loses activity, then the
     * new screen is pushed and placed, and it is made visible or active only if this Screen is.
     * Commands are not rebuilt here.
     */
    public final void pushScreen(ScreenItem screen)
    {
        if(screen==null)
        {
            throw new NullPointerException();
        }
        synchronized(screenStack)
        {
            if(currentScreen!=null)
            {
                if(currentScreen.active)
                {
                    currentScreen.setActive(false);
                }
            }
            if(modalScreen!=null)
            {
                modalScreen.setActive(false);
            }
            modalScreen=screen;
            screenStack.push(modalScreen);
            if(sized)
            {
                placeStacked(modalScreen);
            }
            if(visible)
                modalScreen.setVisible(true);
            if(active)
                modalScreen.setActive(true);
        }
        refresh();
    }

    /**
     * Removes the screen wherever it sits in the stack, not only from the top. The remaining top
     * screen, or else the current screen, then becomes active if this Screen is. Popping the
     * middle one of three leaves the top one modal.
     */
    public final void popScreen(ScreenItem screen)
    {
        synchronized(screenStack)
        {
            screenStack.removeElement(screen);
            screen.setActive(false);
            screen.setVisible(false);
            if(screenStack.size()>0)
            {
                modalScreen=(ScreenItem)screenStack.peek();
                if(active)
                {
                    modalScreen.setActive(true);
                }
            }
            else
            {
                modalScreen=null;
                if(currentScreen!=null && active)
                {
                    currentScreen.setActive(true);
                }
            }
        }
        refresh();
    }

    /**
     * Redraws one item for a single-child repaint. The modal screen itself is clipped to the full
     * screen. Any other item is looked up through the modal or current screen when that screen is
     * a Component. The content-area clip is set only when there is no modal screen.
     */
    protected final void paintChild(Graphics g, ScreenItem item)
    {
        if(modalScreen!=null)
        {
            if(item==modalScreen)
            {
                g.setClip(x, y, width, height);
                item.paint(g, false);
            }
            else if(modalScreen instanceof Component)
            {
                ((Component)modalScreen).paintChild(g, item);
            }
        }
        else
        {
            g.setClip (clipX, clipY, clipW, clipH);
            if(item==currentScreen)
            {
                currentScreen.paint(g, false);
            }
            else if(currentScreen instanceof Component)
            {
                ((Component)currentScreen).paintChild(g, item);
            }
        }
    }

    /**
     * A pending single-child target is drawn alone and then cleared; otherwise everything is
     * redrawn back to front.
     */
    public final void paint(Graphics g, boolean clipped)
    {
        if(repaintTarget!=null && repaintTarget!=this)
        {
            paintChild(g, repaintTarget);
            repaintTarget=null;
            return;
        }
        paintBackground(g);
        if(currentScreen!=null)
        {
            if(currentScreen.title!=null)
            {
                drawTitleBar(this, g, currentScreen.title);
            }
            currentScreen.paint(g, true);
        }
        if(messageVisible && overlayText!=null)
        {
            int decorY=0;
            g.setClip(0, 0, width, height);
            int decorHeight=textFont.getHeight()+4;
            // The overlay frame sits flush at the top right: text 50 pixels wide gives a 66-pixel
            // frame starting at width-66, with the text 8 pixels in.
            int decorWidth=textFont.stringWidth(overlayText)+8+8;
            Screen.drawTiledFrame(g, Theme.imgNoticeFrame, width-decorWidth, decorY, decorWidth, decorHeight);
            g.setColor(Theme.colorLink);
            g.setFont(textFont);
            g.drawString(overlayText, width-decorWidth+8, decorY+2, Graphics.LEFT|Graphics.TOP);
        }
        synchronized (screenStack)
        {
        if(modalScreen!=null)
        {
            // With a modal screen, the command bar is drawn before the stack so modal screens can
            // cover it.
            paintCommandBar(g, clipped);
            g.setClip(x, y, width, height);
            if(screenStack.size()>0)
            {
                // Every stacked screen except the top one, which is modalScreen, is drawn beneath
                // the shade.
                for(int i=0; i<screenStack.size()-1; i++)
                {
                    ((ScreenItem)screenStack.elementAt(i)).paint(g, true);
                }
            }
            g.setClip(x, y, width, height);
            drawTiledFrame(g, Theme.imgModalShade, x, y, width, height);
            modalScreen.paint(g, true);
            repaintTarget=null;
            return;
        }
        }
        paintCommandBar(g, clipped);
        repaintTarget=null;
    }
    
    /**
     * Requests a full repaint only once the screen is visible, sized and running; otherwise the
     * request is dropped, not queued.
     */
    public final void refresh()
    {
        synchronized(lock)
        {
            if(visible && sized && running)
            {
                repaintTarget=this;
                canvas.repaint();
            }
        }
    }

    /**
     * Merges repaint requests. An inactive item under a modal screen lies beneath the shade and
     * needs a full pass. A request for the item already pending repeats the canvas repaint, and a
     * request for a different item while something is pending escalates to a full repaint. With
     * nothing pending, only this item is targeted.
     */
    protected final void repaintScreen(ScreenItem item)
    {
        synchronized(lock)
        {
            if(!item.active && modalScreen!=null && item!=modalScreen)
            {
                refresh();
                return;
            }
            if(repaintTarget!=null)
            {
                if(repaintTarget==item)
                {
                    canvas.repaint();
                }
                else
                {
                    refresh();
                }
            }
            else if(visible && sized && running)
            {
                repaintTarget=item;
                canvas.repaint();
            }
        }
    }

    protected final void paintBackground(Graphics g)
    {
        if(Theme.imgScreenBackground!=null)
        {
            g.drawImage(Theme.imgScreenBackground, x+width/2, y+height/2, Graphics.VCENTER | Graphics.HCENTER);
        }
        else
        {
            g.setColor(Theme.colorBackground);
            g.fillRect(x, y, width, height);
        }
    }

    public final void paintCommandBar(Graphics g, boolean clipped)
    {
        g.setClip(x, y, width, height);
        String leftCommand=null;
        if(commands.size()>0)
        {
            // The left label is the caption of the only command, or the Options label when there
            // are several, or nothing when the list is empty.
            leftCommand=commands.size()==1?((MenuItem)commands.elementAt(0)).getCaption():optionsLabel;
        }
        String rightCommand=null;
        if(this.rightCommand!=null)
        {
            rightCommand=this.rightCommand.getCaption();
        }
        paintSoftKeys(g, leftCommand, rightCommand);
    }

    public final void paintSoftKeys(Graphics g, String left, String right)
    {
        g.setClip(x, bottomEdge-commandBarHeight, width, commandBarHeight);
        g.setColor(Theme.colorBackground);
        g.fillRect(x, bottomEdge-commandBarHeight, width, commandBarHeight);
        if(Theme.imgCommandBar != null)
        {
            int checkWidth=Theme.imgCommandBar.getWidth();
            // Tile height is limited to the bar height, and width/tileWidth+1 tiles cover the
            // remainder: 240 pixels with 50-pixel tiles draws 5 tiles spanning 250.
            int checkHeight=Theme.imgCommandBar.getHeight()>commandBarHeight?commandBarHeight:Theme.imgCommandBar.getHeight();
            for(int i=0; i<width/Theme.imgCommandBar.getWidth()+1; i++)
                g.drawRegion(Theme.imgCommandBar, 0, 0, checkWidth, checkHeight, 0, checkWidth*i, bottomEdge-commandBarHeight, Graphics.TOP|Graphics.LEFT);
        }
        if(Theme.imgLeftSoftKey!=null)
        {
            Screen.drawTiledFrame(g, Theme.imgLeftSoftKey, x, bottomEdge-commandBarHeight, softKeyWidth, commandBarHeight);
        }
        if(Theme.imgRightSoftKey!=null)
        {
            Screen.drawTiledFrame(g, Theme.imgRightSoftKey, rightEdge-softKeyWidth, bottomEdge-commandBarHeight, softKeyWidth, commandBarHeight);
        }
        g.setColor(Theme.colorBorder);
        g.setFont(titleFont);
        if(left!=null)
            g.drawString(left, x+2, bottomEdge-1, Graphics.BOTTOM | Graphics.LEFT);
        if(right!=null)
            g.drawString(right, rightEdge-2, bottomEdge-1, Graphics.BOTTOM | Graphics.RIGHT);
        drawClock(this, g, clockText);
    }

    private static void drawTitleBar(Screen screen, Graphics g, String title)
    {

        g.setClip (screen.x, screen.y, screen.width, screen.height);
        g.setFont(smallFont);

        int xb=screen.x;
        int yb=screen.y;

        g.setColor(Theme.colorText);
        g.fillRect(xb, yb, screen.width, titleBarHeight);
        g.setColor(Theme.colorHighlight);
        g.drawString(title, xb+screen.width/2, yb + titleBarHeight - 1, Graphics.BOTTOM|Graphics.HCENTER);
        g.setColor(Theme.colorHighlight);
        g.drawLine(xb, yb+smallFont.getHeight()+1, xb+screen.width, yb+smallFont.getHeight()+1);

    }

    private static void drawClock(Screen screen, Graphics g, String time)
    {
        g.setColor(Theme.colorHighlight);
        g.setFont(commandFont);
        g.drawString(time, screen.x+screen.width/2, screen.bottomEdge, Graphics.BOTTOM|Graphics.HCENTER);
    }

    protected final boolean onKeyReleased()
    {
        keyThread.reset();
        return false;
    }

    /**
     * Keys nobody claims fall to the soft-key switch, which returns false even after running a
     * command.
     */
    protected final boolean handleKey(int keyCode)
    {
        if(modalScreen!=null)
        {
            if(modalScreen.handleKey(keyCode))
            {
                return true;
            }
        }
        if(listener != null)
        {
            if(listener.interceptKey(keyCode))
            {
                return true;
            }
        }
        // The current screen sees keys only when there is neither a modal screen nor a listener.
        if(currentScreen!=null && modalScreen==null && listener==null)
        {
            if(currentScreen.handleKey(keyCode))
            {
                return true;
            }
        }
        switch(keyCode) {
            // -6 is the left soft key, the code that taps on the left end also send. Several
            // commands open the options menu at level 0 with no position cap; a single command
            // runs directly.
            case -6:
                if(commands.size()>1)
                    optionsMenu.showItems(commands, 0, -1);
                else if(commands.size()==1)
                {
                    MenuItem item=(MenuItem)commands.elementAt(0);
                    item.getOwner().handleCommand(item);
                }
                break;
            // -7 is the right soft key, also sent by taps on the right end.
            case -7:
                if(rightCommand!=null)
                    rightCommand.getOwner().handleCommand(rightCommand);
                break;
        }
        return false;
    }

    protected final void onKeyRepeated(int keyCode)
    {
        // Repeats go to the key-repeat thread, and onKeyReleased resets it.
        keyThread.trigger(keyCode);
    }
    
    protected final void onPointerPressed(int x, int y)
    {
        if(modalScreen!=null)
        {
            modalScreen.onPointerPressed(x, y);
        }
        else if(currentScreen!=null)
        {
            currentScreen.onPointerPressed(x, y);
        }
    }
    
    protected final void onPointerReleased(int x, int y)
    {
        // Taps in the command bar act only on the soft-key areas at either end; the middle of the
        // bar ignores them.
        if(y>bottomEdge-commandBarHeight)
        {
            if(x<this.x+softKeyWidth)
            {
                handleKey(-6);
            }
            else if(x>rightEdge-softKeyWidth)
            {
                handleKey(-7);
            }
        }
        else
        {
            if(modalScreen!=null)
            {
                modalScreen.onPointerReleased(x, y);
            }
            else if(currentScreen!=null)
            {
                currentScreen.onPointerReleased(x, y);
            }
        }
    }

    protected final void onPointerDragged(int x, int y)
    {
        if(modalScreen!=null)
        {
            modalScreen.onPointerDragged(x, y);
        }
        else if(currentScreen!=null)
        {
            currentScreen.onPointerDragged(x, y);
        }
    }

    /**
     * Rebuilds the command lists from whichever screen holds input. While the options menu is
     * modal the lists are kept, because that menu shows the commands Vector itself and clearing it
     * would empty the open menu.
     */
    protected final void pushCommands()
    {
        if(modalScreen==null || !(modalScreen instanceof OptionsMenu))
        {
            commands.removeAllElements();
            rightCommand=null;
        }
        if(modalScreen!=null)
        {
            if(!(modalScreen instanceof OptionsMenu))
            {
                modalScreen.pushCommands();
            }
        }
        else if(currentScreen!=null)
        {
            currentScreen.pushCommands();
        }
        super.pushCommands();
    }

    static void closeOptions()
    {
        // Closing the root menu also closes every open submenu through its close.
        optionsMenu.close();
    }

    public static Screen getInstance()
    {
        return display;
    }

    public final void setListener(ChatScreen l)
    {
        listener=l;
    }
    
    public final int getScreenHeight()
    {
        return height;
    }
    
    public final int getScreenWidth()
    {
        return width;
    }

    public final void updateCanvas()
    {
        canvas.show();
    }
    
    /**
     * Shows overlay text for the given interval through the message thread. If the overlay is
     * already visible, the thread is woken with wakeUp; otherwise the flag is set and notify is
     * sent on the thread object's monitor. A null message throws NullPointerException at toString.
     */
    public static synchronized void showMessage(String message, int time)
    {
        display.overlayText=message.toString();
        display.messageThread.interval=time;
        if(display.messageVisible)
        {
            display.messageThread.wakeUp();
        }
        else
        {
            display.messageVisible=true;
            try
            {
                synchronized(display.messageThread)
                {
                    display.messageThread.notify();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        display.refresh();
    }

    public static synchronized void logMessage(String message)
    {
        notifier.show(message);
    }

    public static synchronized void clearLog()
    {
        notifier.hide();
    }

    public static synchronized void showDialog(String message, int time)
    {
        // Each dialog runs on its own new Launcher thread.
        Launcher launcher=new Launcher(message, time);
        launcher.start();
    }

    public final synchronized void onPause()
    {
    }

    public final Canvas getCanvas()
    {
        return canvas;
    }

    public final ScreenItem getCurrentScreen()
    {
        return currentScreen;
    }

    public final void openUrl(String url)
    {
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url="http://"+url;
        try
        {
            midlet.platformRequest(url);
        }
        catch(Exception e)
        {
            showDialog(e.toString(), 0);
        }
    }

    public final String getClockText()
    {
        return clockText;
    }

    static Calendar getCalendar(Screen screen)
    {
        return screen.calendar;
    }

    // the HH:MM clock shown on the command bar
    static void setClockText(Screen screen, String text)
    {
        screen.clockText=text;
    }

    static void hideMessage(Screen screen)
    {
        screen.messageVisible=false;
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        drawTiledFrame(g, Theme.imgSelectionFrame, x, y, width, height);
    }

    /**
     * Draws a nine-part frame from image. The 8x8 corners come from source x 0 and 88 at y 0 and
     * 16, the edges from the strips between them, and the centre from a patch at (8,8) up to 80
     * pixels wide, so the image must be at least 96x24. Frames lying wholly above or below the
     * screen are skipped.
     */
    public static void drawTiledFrame(Graphics g, Image image, int x, int y, int width, int height)
    {
        if(y>display.bottomEdge || y+height<display.y)
            return;
        g.drawRegion(image, 0, 0, 8, 8, 0, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, 88, 0, 8, 8, 0, x + width - 8, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, 0, 16, 8, 8, 0, x, y + height - 8, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, 88, 16, 8, 8, 0, x + width - 8, y + height - 8, Graphics.TOP | Graphics.LEFT);
        int fillY=y+8;
        int fillHeight=height-16;
        // A frame starting above the screen fills from the screen top down to where its bottom
        // edge begins: y -20, height 60 and screen top 0 give fillY 0 and fillHeight 32, ending at
        // y+height-8 = 32.
        if(fillY<display.y)
        {
            fillY=display.y;
            fillHeight=height-display.y+y-8;
        }
        // the inner area is filled only down to the bottom edge of the screen
        if(fillY+fillHeight>display.bottomEdge)
            fillHeight=display.bottomEdge-fillY;

        int offset;
        int spacing;
        while(fillHeight>0)
        {
            // The fill is drawn in rows up to 8 pixels tall, each spanned by pieces up to 80
            // pixels wide, the width of the source centre patch.
            int rowHeight=fillHeight>8?8:fillHeight;
            offset=x+8;
            spacing=width-16;
            while(spacing>0)
            {
                int step=spacing>8*10?8*10:spacing;
                g.drawRegion(image, 8, 8, step, rowHeight, 0, offset, fillY, Graphics.TOP | Graphics.LEFT);
                offset+=step;
                spacing-=step;
            }
            fillY+=rowHeight;
            fillHeight-=rowHeight;
        }

        // Top and bottom edges span the full width in chunks of up to 80 pixels, with no
        // screen-edge check.
        offset=x+8;
        spacing=width-16;
        while(spacing>0)
        {
            int step=spacing>8*10?8*10:spacing;
            g.drawRegion(image, 8, 0, step, 8, 0, offset, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(image, 8, 16, step, 8, 0, offset, y+height-8, Graphics.TOP | Graphics.LEFT);
            offset+=step;
            spacing-=step;
        }
        int edgeY=y+8;
        spacing=height-16;
        while(spacing>0)
        {
            int step=spacing>8?8:spacing;
            // Side pieces are drawn only where their 8-pixel row overlaps the screen vertically.
            if(edgeY+8>display.y && edgeY<display.bottomEdge)
            {
                g.drawRegion(image, 0, 8, 8, step, 0, x, edgeY, Graphics.TOP | Graphics.LEFT);
                g.drawRegion(image, 88, 8, 8, step, 0, x + width - 8, edgeY, Graphics.TOP | Graphics.LEFT);
            }
            edgeY+=step;
            spacing-=step;
        }
    }
    
}
