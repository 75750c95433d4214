/*
 * Callback asking its receiver to scroll by a given delta.
 */
package unnamed;

public interface IndexListener2 { 
	void scrollBy(int delta);
}
