package unnamed;

public class DualSlot extends BoolFlagHolder {
	private BigNum first;
	private BigNum second;

	public DualSlot( final boolean removable, final BigNum first, final BigNum second) {
		super( removable);

		this.first = first;
		this.second = second;
	}

	public final BigNum getFirst() {
		return first;
	}

	public final BigNum getSecond() {
		return second;
	}
}
