/*
 * A contact-list group cell that keeps its name and an online counter.
 */
package shm.mobile.shMessenger;

import unnamed.Cell;

public final class BuddyGroup extends Cell {

	public int onlineCount;
	public String name;

	public BuddyGroup(String name) {
		super(name);
		this.name = name;
	}
	
}
