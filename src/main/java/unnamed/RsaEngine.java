/*
 * Raw RSA on a single block, with no padding of its own. encodeBlock turns a byte range into a
 * positive BigInteger below the modulus. processBigInt raises it to the key's exponent, using CRT
 * parameters when the key is a DefaultPanel. decodeBlock turns the result back into bytes. init
 * must be called first to set the key and the direction.
 */
package unnamed;

import java.math.BigInteger;

final class RsaEngine
{
    private DualSlot key;
    private boolean forEncryption;

    public final void init(boolean forEncryption, AsymmetricKeyParameter params)
    {
        key = (DualSlot)params;
        this.forEncryption = forEncryption;
    }

    /**
     * For a 1024-bit modulus, (1024+7)/8 is 128, so encryption accepts 127 bytes and emits 128,
     * while decryption does the reverse.
     */
    private int maxInputSize()
    {
        int bits = key.getModulus().bitLength();
        if (forEncryption)
        {
            return (bits + 7) / 8 - 1;
        }
        return (bits + 7) / 8;
    }

    private int maxOutputSize()
    {
        int bits = key.getModulus().bitLength();
        if (forEncryption)
        {
            return (bits + 7) / 8;
        }
        return (bits + 7) / 8 - 1;
    }

    public final BigInteger encodeBlock(byte[] input, int offset, int length)
    {
        // One byte beyond maxInputSize is allowed only when encrypting, so both directions accept
        // up to a full modulus length. The modulus comparison below then rejects values that are
        // too large.
        if (length > maxInputSize() + 1)
        {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        if (length == maxInputSize() + 1 && !forEncryption)
        {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        byte[] block;
        if (offset == 0 && length == input.length)
        {
            block = input;
        }
        else
        {
            block = new byte[length];
            System.arraycopy(input, offset, block, 0, length);
        }
        BigInteger result;
        // Signum 1 reads the block as unsigned, so a high first bit cannot make the value
        // negative.
        if ((result = new BigInteger(1, block)).compareTo(key.getModulus()) >= 0)
        {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        return result;
    }

    public final byte[] decodeBlock(BigInteger value)
    {
        // toByteArray may add a leading zero sign byte. When encrypting, that byte is dropped, and
        // short results are left-padded to exactly maxOutputSize; for example, 126 bytes become
        // 128. When decrypting, only the zero byte is stripped.
        byte[] bytes = value.toByteArray();
        if (forEncryption)
        {
            if (bytes[0] == 0 && bytes.length > maxOutputSize())
            {
                byte[] trimmed = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
                return trimmed;
            }
            if (bytes.length < maxOutputSize())
            {
                byte[] padded = new byte[maxOutputSize()];
                System.arraycopy(bytes, 0, padded, padded.length - bytes.length, bytes.length);
                return padded;
            }
        }
        else if (bytes[0] == 0)
        {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    public final BigInteger processBigInt(BigInteger value)
    {
        if (key instanceof DefaultPanel)
        {
            DefaultPanel crt = (DefaultPanel) key;
            BigInteger p = crt.p; BigInteger q = crt.q; BigInteger dp = crt.dp;
            BigInteger dq = crt.dq; BigInteger qInv = crt.qInv;
            // CRT: m1 = c^dp mod p and m2 = c^dq mod q; the result is m2 + q·(qInv·(m1−m2) mod p).
            // Using mod rather than remainder keeps the term non-negative when m1 < m2.
            BigInteger m1 = value.remainder(p).modPow(dp, p);
            BigInteger m2 = value.remainder(q).modPow(dq, q);
            BigInteger diff = m1.subtract(m2);
            BigInteger scaled = diff.multiply(qInv);
            BigInteger reduced = scaled.mod(p);
            BigInteger product = reduced.multiply(q);
            return product.add(m2);
        }
        else
        {
            return value.modPow(key.getExponent(), key.getModulus());
        }
    }
}
