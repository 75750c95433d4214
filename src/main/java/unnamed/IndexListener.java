/*
 * Receives the index confirmed in a list, as DropDownList reports when its drop box closes.
 */
package unnamed;

public interface IndexListener {
	public void onIndexChosen(final int index);
}
