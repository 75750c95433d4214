/*
 * Holds a BigInteger modulus and exponent, plus the privateKey flag handed to the BoolFlagHolder
 * superclass.
 */
package unnamed;

import java.math.BigInteger;

public class DualSlot extends BoolFlagHolder {
	private BigInteger modulus;
	private BigInteger exponent;

	public DualSlot( final boolean privateKey, final BigInteger modulus, final BigInteger exponent) {
		super( privateKey);

		this.modulus = modulus;
		this.exponent = exponent;
	}

	public final BigInteger getModulus() {
		return modulus;
	}

	public final BigInteger getExponent() {
		return exponent;
	}
}
