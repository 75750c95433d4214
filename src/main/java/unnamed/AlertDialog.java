/*
 * Shows a modal yes/no prompt and returns the answer to the thread that asked. ask builds a
 * RichTextBox for the text, pushes this component onto the display and plays a question sound
 * through one Player shared by all dialogs. It then blocks until handleKey stores a result and
 * calls wakeUp. layout sizes the text and the frame, and setPosition2 pins the frame to the bottom
 * of the area it is given.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * Displays a text with YES and NO command buttons.
 */
public final class AlertDialog extends Component
{
    private static final String yesText = LabelStore.get("shGUICmdYes");
    private static final String noText = LabelStore.get("shGUICmdNo");
    
    private Font font = Font.getFont(Font.FACE_SYSTEM,
                                     Font.STYLE_PLAIN,
                                     Font.SIZE_SMALL);
    private int result;
    private RichTextBox textBox;
    private static Player player;
    private boolean ready;
    private boolean answered;
    private int dialogHeight;
    
    public AlertDialog() {
        super(display);
    }
    
    /**
     * The text gets the width minus 44, since it starts 40 px in, past the icon. The frame is the
     * text height plus 16, with a minimum of 48: 20 px of text gives 48 and 60 px gives 76.
     * Setting ready lets paint draw from then on.
     */
    protected final void layout(int maxWidth, int maxHeight) {
        width = maxWidth;
        height = maxHeight;

        textBox.layout(width - 44, height - 8);
        dialogHeight = textBox.height > 32 ? textBox.height + 16 : 48;
        ready = true;
    }

    public final void setPosition2(int x, int y) {
        // Anchors the frame to the bottom edge. With y 0, height 320 and dialogHeight 48, the
        // frame starts at 272 and the text sits at x + 40, 280.
        int origin = y + height - dialogHeight;
        super.setPosition2(x, origin);
        textBox.setPosition2(x + 40, origin + 8);
    }

    protected final void paint(Graphics g, boolean reset) {
        if (!ready) return;
        g.clipRect(x, y, width, height);
        Screen.drawTiledFrame(g, Theme.imgPopupFrame, x, y, width, dialogHeight);
        g.drawImage(Theme.imgQuestionIcon, x + 8, y + 8, Graphics.LEFT | Graphics.TOP);
        textBox.paint(g, true);
        display.paintSoftKeys(g, yesText, noText);
    }
    
    public final int ask(String text) {
        textBox = new RichTextBox(this);
        textBox.setFont(font);
        textBox.appendText(text);
        
        display.pushScreen(this);
        
        try {
            // The player is created once and kept in the static field, so later dialogs only
            // restart it. A failure to load or play is printed and the prompt still appears.
            if (player == null)
                player = Manager.createPlayer(getClass()
                                              .getResourceAsStream("/shm/mobile/shGUI/res/snd/sndQuestion.wav"),
                                              "audio/x-wav");
            player.start();
        } catch (Exception e) { e.printStackTrace(); }
        
        try {
            // The loop re-checks answered after each wakeup, so a notify that arrives before
            // answered is set does not end the wait.
            synchronized (this) { while (!answered) wait(); }
        } catch (Exception e) { e.printStackTrace(); }
        
        return result;
    }

    private void wakeUp() {
        synchronized (this) { answered = true; notify(); }
    }

    protected final boolean handleKey(int keyCode) {
        // soft keys close the dialog with their answer
        switch (keyCode) {
        // Code -7 answers 1 and -6 answers 0. result is stored before wakeUp so that ask returns
        // the new value. Every key is consumed, including keys that change nothing.
        case -7:
            result = 1;
            display.popScreen(this);
            wakeUp();
            break;
        case -6:
            result = 0;
            display.popScreen(this);
            wakeUp();
            break;
        }
        return true;
    }
}
