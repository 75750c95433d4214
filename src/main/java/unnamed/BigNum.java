package unnamed;

import java.math.BigInteger;

/*
 * Immutable big integer for the RSA key exchange.
 */
public final class BigNum {
	private final BigInteger value;

	private BigNum(BigInteger value) {
		this.value = value;
	}

	// two's-complement, big-endian
	public BigNum(byte[] bytes) {
		this(new BigInteger(bytes));
	}

	public BigNum(int signum, byte[] magnitude) {
		this(new BigInteger(signum, magnitude));
	}

	public static BigNum valueOf(long value) {
		return new BigNum(BigInteger.valueOf(value));
	}

	public final int bitLength() {
		return value.bitLength();
	}

	public final int compareTo(BigNum other) {
		return value.compareTo(other.value);
	}

	public final byte[] toBytes() {
		return value.toByteArray();
	}

	public final BigNum modPow(BigNum exponent, BigNum modulus) {
		return new BigNum(value.modPow(exponent.value, modulus.value));
	}

	public final BigNum remainder(BigNum other) {
		return new BigNum(value.remainder(other.value));
	}

	public final BigNum subtract(BigNum other) {
		return new BigNum(value.subtract(other.value));
	}

	public final BigNum multiply(BigNum other) {
		return new BigNum(value.multiply(other.value));
	}

	public final BigNum mod(BigNum other) {
		return new BigNum(value.mod(other.value));
	}

	public final BigNum add(BigNum other) {
		return new BigNum(value.add(other.value));
	}
}
