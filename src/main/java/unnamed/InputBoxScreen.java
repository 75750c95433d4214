/*
 * Edits a text field's value in a native LCDUI TextBox. Two shared boxes, plain and password, each
 * holding up to 512 characters, are built once by the constructor, which also stores the single
 * instance that show relies on. show picks a box, fills it and remembers the target field;
 * pressing OK copies the box text back into that field, clears the box and asks the Screen to
 * update its canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputBoxScreen implements CommandListener {

    private static final Command CMD_OK
            = new Command(LabelStore.get("shGUICmdOK"), Command.OK, 0);
    /**
     * The field that receives the text on OK; each call to show replaces it, so only the most
     * recent caller gets the result.
     */
    private TextField listener;
    private static InputBoxScreen instance;
    private static TextBox plainBox;
    private static TextBox passwordBox;
    private static TextBox currentBox;

    InputBoxScreen() {
        plainBox = new TextBox("", "", 512, javax.microedition.lcdui.TextField.ANY);
        passwordBox = new TextBox("", "", 512, javax.microedition.lcdui.TextField.PASSWORD);
        passwordBox.setConstraints(javax.microedition.lcdui.TextField.PASSWORD);

        plainBox.addCommand(CMD_OK);
        plainBox.setCommandListener(this);
        passwordBox.addCommand(CMD_OK);
        passwordBox.setCommandListener(this);

        instance = this;
    }

    public static void show(final TextField listener, final String title,
            final String defaultText, final int constraints) {

        // Only a constraints value equal to PASSWORD picks the password box; any other value uses
        // the plain box.
        if (constraints == javax.microedition.lcdui.TextField.PASSWORD) {
            currentBox = passwordBox;
        } else {
            currentBox = plainBox;
        }

        currentBox.setTitle(title);
        currentBox.setString(defaultText);
        instance.listener = listener;
        Screen.lcdDisplay.setCurrent(currentBox);
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c.equals(CMD_OK)) {
            this.listener.setText(currentBox.getString());
            // The box is cleared after the text is copied, so the next show starts from its own
            // default text.
            currentBox.setString("");
            Screen.getInstance().updateCanvas();
        }
    }
}
