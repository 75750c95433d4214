/*
 * Holds network display names, indexed by the upper bits of an account id.
 */
package shm.mobile.shMessenger;

public interface Network {
	
	static String[] networkNames = {"Yahoo!", "MSN", "GTalk"};
	
}
