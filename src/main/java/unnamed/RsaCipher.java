/*
 * RSA wrapper: init creates the engine once and re-initialises it with each key. encrypt encodes
 * the input block, runs it through the engine's big-integer step and decodes the result.
 */
package unnamed;

public final class RsaCipher { 
	private RsaEngine engine;

	public final void init(boolean forEncryption, AsymmetricKeyParameter key) {
		if (engine == null) {
			engine = new RsaEngine();
		}
		engine.init(forEncryption, key);
	}

	public final byte[] encrypt(byte[] in, int inOff, int length) {
		if (engine != null) {
			return engine.decodeBlock(engine.processBigInt(engine.encodeBlock(in, inOff, length)));
		}
		// Calling encrypt before init ends here.
		throw new IllegalStateException("RSA engine not initialised");
	}
}
