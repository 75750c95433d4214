/*
 * Callback through which a caller receives a block of bytes.
 */
package unnamed;

public interface DataListener {
    public void onData(byte[] data);
}
