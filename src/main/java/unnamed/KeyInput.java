/*
 * Multi-tap text entry for a phone keypad, kept in static state and sent to the current TextField
 * target. handleKeyPress opens the character picker on star and, on pound, cycles the abc, Abc,
 * ABC and 123 modes. In 123 mode digit keys enter themselves; otherwise digit keys give letters
 * that advance when the same key is pressed again within 700 ms. init must run first, because
 * setTarget, resetTimer and handleKeyPress all reset the cursor blinker it creates. handleKeyPress
 * is synchronized on the class.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput extends Thread {

    /**
     * Each table lists a key's characters in tap order with the digit last, so tapping past the
     * letters gives the digit.
     */
    private static final char[] abcKeys = new char[]{'a', 'b', 'c', '2'};
    private static final char[] defKeys = new char[]{'d', 'e', 'f', '3'};
    private static final char[] ghiKeys = new char[]{'g', 'h', 'i', '4'};
    private static final char[] jklKeys = new char[]{'j', 'k', 'l', '5'};
    private static final char[] mnoKeys = new char[]{'m', 'n', 'o', '6'};
    private static final char[] pqrsKeys = new char[]{'p', 'q', 'r', 's', '7'};
    private static final char[] tuvKeys = new char[]{'t', 'u', 'v', '8'};
    private static final char[] wxyzKeys = new char[]{'w', 'x', 'y', 'z', '9'};
    private static final char[] spaceKeys = new char[]{' ', '0'};
    private static final char[] symbolKeys = new char[]{'.', ',', '?', '!', '1', '@', '-', '=', ':', ')', '(', '_'};
    protected static TextField target = null;
    private static int lastKey;
    protected static long lastTime;
    /**
     * Position in the current key's table; set to 0 when a new character starts and wrapped to 0
     * once it runs past the table.
     */
    private static byte keyIndex;
    private static CursorBlinker cursorBlinker;
    private static CharPickerItem charPicker;
    protected static boolean upperCase = false;
    /**
     * Set whenever a character is entered and cleared by setTarget; in Abc mode it marks that the
     * capital has been typed.
     */
    protected static boolean pending = false;
    /**
     * 0 is abc, 1 is Abc (one capital, then lowercase), 2 is ABC and 3 is digits only.
     */
    protected static int mode = 0;

    public static void init() {
        charPicker = new CharPickerItem();

        cursorBlinker = new CursorBlinker();
        cursorBlinker.start();
    }

    public static synchronized void handleKeyPress(int key) {
        if (key == Canvas.KEY_STAR) {
            // The character being composed is committed before the picker opens, so it is kept.
            target.commitComposing();
            charPicker.open(target);
            return;
        }
        // Pound key (or key code 19) cycles abc / Abc / ABC / 123
        if (key == Canvas.KEY_POUND || key == 19) {
            target.commitComposing();
            // Goes past 3 and wraps back to 0.
            mode++;
            if (mode > 3) {
                mode = 0;
            }
            switch (mode) {
                case 0:
                    upperCase = false;
                    mode = 0;
                    Screen.showMessage("abc", 1000);
                    break;
                case 1:
                    upperCase = true;
                    mode = 1;
                    Screen.showMessage("Abc", 1000);
                    break;
                case 2:
                    upperCase = true;
                    mode = 2;
                    Screen.showMessage("ABC", 1000);
                    return;
                case 3:
                    upperCase = false;
                    mode = 3;
                    Screen.showMessage("123", 1000);
                    break;
            }
            return;
        } else if (mode == 3 && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            target.inputChar((char) key);
            target.commitComposing();
            cursorBlinker.reset();
            return;
        }
        // Repeated presses of the same key within 700 ms cycle through its characters
        long currentTime = System.currentTimeMillis();
        // Example: three quick presses of 2 give index 0, 1 and 2, for a, b and c. A fourth press
        // gives '2' and a fifth wraps back to 'a'. Waiting 700 ms or pressing another key starts a
        // new character.
        if (currentTime - lastTime < 700L && lastKey == key) {
            keyIndex++;
        } else {
            // In Abc mode, once a capital has been entered, the next new character drops to
            // lowercase.
            if (mode == 1 && pending) {
                mode = 0;
                upperCase = false;
            }
            target.commitComposing();
            keyIndex = 0;
        }
        lastTime = System.currentTimeMillis();
        cursorBlinker.reset();

        if (target == null) {
            return;
        }
        pending = true;
        switch (key) {
            case Canvas.KEY_NUM0:
                if (keyIndex >= spaceKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar(spaceKeys[keyIndex]);
                break;
            case Canvas.KEY_NUM1:
                if (keyIndex >= symbolKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar(symbolKeys[keyIndex]);
                break;
            case Canvas.KEY_NUM2:
                if (keyIndex >= abcKeys.length) {
                    keyIndex = 0;
                }
                // toUpperCase changes only the letters; the trailing digit stays as it is.
                target.inputChar((upperCase ? Character.toUpperCase(abcKeys[keyIndex]) : abcKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM3:
                if (keyIndex >= defKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(defKeys[keyIndex]) : defKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM4:
                if (keyIndex >= ghiKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(ghiKeys[keyIndex]) : ghiKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM5:
                if (keyIndex >= jklKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(jklKeys[keyIndex]) : jklKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM6:
                if (keyIndex >= mnoKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(mnoKeys[keyIndex]) : mnoKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM7:
                if (keyIndex >= pqrsKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(pqrsKeys[keyIndex]) : pqrsKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM8:
                if (keyIndex >= tuvKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(tuvKeys[keyIndex]) : tuvKeys[keyIndex]));
                break;
            case Canvas.KEY_NUM9:
                if (keyIndex >= wxyzKeys.length) {
                    keyIndex = 0;
                }
                target.inputChar((upperCase ? Character.toUpperCase(wxyzKeys[keyIndex]) : wxyzKeys[keyIndex]));
                break;
        }
        // Recorded only after a character has been entered, since the null-target return comes
        // earlier.
        lastKey = key;
    }

    protected static void setTarget(TextField target) {
        KeyInput.target = target;
        // A newly targeted field always starts in lowercase abc mode.
        mode = 0;
        pending = false;
        upperCase = false;
        cursorBlinker.reset();
    }

    static void resetTimer() {
        // With lastTime at zero, the next press is more than 700 ms later, so it starts a new
        // character instead of cycling.
        lastTime = 0L;
        cursorBlinker.reset();
    }
}
