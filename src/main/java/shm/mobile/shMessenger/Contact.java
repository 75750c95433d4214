package shm.mobile.shMessenger;

import unnamed.Checkbox;

public final class Contact {
	public int id;
	public String name = "";
	public String statusText = "";
	public boolean hidden;
	public boolean unread;
	public boolean online;
	public Checkbox avatar;
}
