package unnamed;

public final class DefaultPanel extends DualSlot {

	public DefaultPanel(boolean removable, BigNum first, BigNum second) {
		super(removable, first, second);
	}
}
