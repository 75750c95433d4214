/*
 * Record for one account: its id, name and password, its sign-in flags, an online flag and a
 * Checkbox.
 */
package shm.mobile.shMessenger;

import unnamed.Checkbox;

public final class Contact {
	public int id;
	public String name = "";
	public String password = "";
	public boolean enabled;
	public boolean encryptedSignIn;
	public boolean online;
	public Checkbox checkbox;
}
