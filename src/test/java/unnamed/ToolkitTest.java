/*
 * Drives the app through Phone key presses: the Options menu from the left soft key, multi-tap
 * text entry with the star symbol picker, and the selection an ItemListPanel keeps when its
 * selected item is removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/*
 * The soft keys and the Options menu, and text entry with the keypad.
 */
@RunWith(PhoneRunner.class)
public class ToolkitTest {

    @Test
    public void theLeftSoftKeyOpensTheMenuAndTheChosenItemRuns() throws Exception {
        Phone.start();
        Phone.clear();
        Phone.show(MainController.accountList);
        MainController.accountList.selectItem((ScreenItem) MainController.accountList.items.elementAt(0));
        Phone.key(-6);
        assertTrue(Phone.modal() instanceof OptionsMenu);
        // Three -2 presses before -5 reach the menu entry that opens SettingsScreen; adding or
        // reordering menu entries changes what this count reaches.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        Phone.current(SettingsScreen.class);
        Phone.key(-7);
        Phone.current(AccountListScreen.class);
    }

    @Test
    public void repeatedKeysCycleLettersAndStarPicksASymbol() throws Exception {
        Phone.start();
        Phone.clear();
        Phone.show(MainController.accountList);
        TextField user = (TextField) MainController.accountList.items.elementAt(0);
        MainController.accountList.selectItem(user);
        // The field is emptied first so the expected text holds only what these keys type: two '2'
        // presses give "b" and the picker adds the comma.
        user.setText("");
        Phone.key('2');
        Phone.key('2');
        Phone.key('*');
        assertTrue(Phone.modal() instanceof CharPickerItem);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals("b,", user.getText());
    }

    @Test
    public void removingTheChosenItemWithNothingSelectableBeforeItLeavesNoChoice() throws Exception {
        Phone.start();
        ItemListPanel panel = new ItemListPanel(Phone.screen(), new ListLayout());
        RichTextBox note = new RichTextBox(panel);
        // With the note unselectable, nothing before the field can take over the selection, so
        // removing the field leaves none.
        note.setSelectable(false);
        TextField field = new TextField(panel, "Name");
        panel.addItem(note);
        panel.addItem(field);
        panel.selectItem(field);
        panel.removeItem(field);
        assertNull(panel.getSelected());
    }
}
