package unnamed;

/*
 * Marker of the key parameters the ciphers take.
 */
public interface AsymmetricKeyParameter {
}
