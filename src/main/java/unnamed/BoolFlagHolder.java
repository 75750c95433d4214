/*
 * Implements AsymmetricKeyParameter with no members; its constructor ignores the flag it receives.
 */
package unnamed;

public class BoolFlagHolder implements AsymmetricKeyParameter {

    public BoolFlagHolder(boolean b) {
    }
}
