package shm.mobile.shMessenger;

import unnamed.Cell;

public final class ListEntry extends Cell {

	public int type;
	public String label2;

	public ListEntry(String label2) {
		super(label2);
		this.label2 = label2;
	}
	
}
