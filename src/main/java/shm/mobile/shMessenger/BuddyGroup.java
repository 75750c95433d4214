package shm.mobile.shMessenger;

import unnamed.Cell;

public final class BuddyGroup extends Cell {

	public int type;
	public String label2;

	public BuddyGroup(String label2) {
		super(label2);
		this.label2 = label2;
	}
	
}
