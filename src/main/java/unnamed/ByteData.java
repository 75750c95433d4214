/*
 * Key parameter that copies the given bytes when built; getData returns that internal array
 * itself.
 */
package unnamed;

public final class ByteData implements AsymmetricKeyParameter { 
	private byte[] data;

	public ByteData(byte[] input) {
		this(input, 0, input.length);
	}

	private ByteData(byte[] input, int offset, int length) {
		data = new byte[length];
		System.arraycopy(input, 0, data, 0, length);
	}

	public final byte[] getData() {
		return data;
	}
}
