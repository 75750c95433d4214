/*
 * List entry with a grid row and column, a column span and a selection flag that starts false.
 */
package unnamed;

public class Cell extends ListEntry {

    int row;
    int column;
    public int span;
    boolean selected = false;

    public Cell(String name) {
        super(name, null);
    }
}
