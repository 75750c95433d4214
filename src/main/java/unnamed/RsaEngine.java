package unnamed;

final class RsaEngine
{
    private DualSlot key;
    private boolean usePublic;

    public final void init(boolean usePublic, AsymmetricKeyParameter params)
    {
        key = (DualSlot)params;
        this.usePublic = usePublic;
    }

    private int maxInputSize()
    {
        int bits = key.getFirst().bitLength();
        if (usePublic)
        {
            return (bits + 7) / 8 - 1;
        }
        return (bits + 7) / 8;
    }

    private int maxOutputSize()
    {
        int bits = key.getFirst().bitLength();
        if (usePublic)
        {
            return (bits + 7) / 8;
        }
        return (bits + 7) / 8 - 1;
    }

    public final BigNum encodeBlock(byte[] input, int offset, int length)
    {
        if (length > maxInputSize() + 1)
        {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        if (length == maxInputSize() + 1 && !usePublic)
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
        BigNum result;
        if ((result = new BigNum(1, block)).compareTo(key.getFirst()) >= 0)
        {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        return result;
    }

    public final byte[] decodeBlock(BigNum value)
    {
        byte[] bytes = value.toBytes();
        if (usePublic)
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

    public final BigNum processBigInt(BigNum value)
    {
        if (key instanceof DefaultPanel)
        {
            DefaultPanel crt = (DefaultPanel) key;
            BigNum p = crt.p; DefaultPanel selector = crt; BigNum q = crt.q; selector = crt; BigNum dp = crt.dp;
            selector = crt; BigNum dq = crt.dq; selector = crt; BigNum qInv = crt.qInv;
            BigNum m1 = value.remainder(p).modPow(dp, p);
            BigNum m2 = value.remainder(q).modPow(dq, q);
            BigNum diff = m1.subtract(m2);
            BigNum scaled = diff.multiply(qInv);
            BigNum reduced = scaled.mod(p);
            BigNum product = reduced.multiply(q);
            BigNum result = product.add(m2);
            return result;
        }
        else
        {
            return value.modPow(key.getSecond(), key.getFirst());
        }
    }
}
