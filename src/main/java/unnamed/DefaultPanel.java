package unnamed;

import java.math.BigInteger;

/*
 * A private key with its CRT parameters, for RsaEngine's CRT branch.
 */
public final class DefaultPanel extends DualSlot {
	final BigInteger p, q, dp, dq, qInv;

	public DefaultPanel(BigInteger modulus, BigInteger exponent, BigInteger p, BigInteger q, BigInteger dp, BigInteger dq, BigInteger qInv) {
		// The five extra values are kept as given, with no check against modulus or exponent.
		super(true, modulus, exponent);
		this.p = p;
		this.q = q;
		this.dp = dp;
		this.dq = dq;
		this.qInv = qInv;
	}
}
