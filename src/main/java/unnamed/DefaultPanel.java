package unnamed;

/*
 * A private key with its CRT parameters, for RsaEngine's CRT branch.
 */
public final class DefaultPanel extends DualSlot {
	final BigNum p, q, dp, dq, qInv;

	public DefaultPanel(BigNum modulus, BigNum exponent, BigNum p, BigNum q, BigNum dp, BigNum dq, BigNum qInv) {
		super(true, modulus, exponent);
		this.p = p;
		this.q = q;
		this.dp = dp;
		this.dq = dq;
		this.qInv = qInv;
	}
}
