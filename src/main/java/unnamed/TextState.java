/*
 * Editing state for a RichTextBox: a text buffer, start and end positions, a cursor, a mode and a
 * dirty flag, all left at defaults.
 */
package unnamed;

final class TextState {

    StringBuffer text;
    int start;
    int end;
    int cursor;
    int mode;
    boolean dirty;

    TextState(RichTextBox editor) {
    }
}
