package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/*
 * AES-128 block cipher: one 16-byte block at a time, in the direction set by init.
 */
public final class Cipher {
	private javax.crypto.Cipher aes;

	public Cipher() {
	}

	public final void init(boolean forEncryption, ByteData key) {
		try {
			// the callers set the key and direction for every frame: the engine is looked up once
			if (aes == null) {
				aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
			}
			aes.init(forEncryption ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
					new SecretKeySpec(key.getData(), "AES"));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int encrypt(byte[] in, int inOff, byte[] out, int outOff) {
		try {
			return aes.doFinal(in, inOff, 16, out, outOff);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
