/*
 * Base for channels that write framed packets to an OutputStream, either in plain form or
 * encrypted with the shared Cipher under key. Subclasses open and close the connection and supply
 * sendPacket and sendEncrypted, which can build on writePacket and writeEncrypted. Writes to one
 * stream are serialized on the stream object, so frames from different threads do not interleave.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import shm.mobile.shMessenger.ServerConnection;

/*
 * A connection to a peer that optionally enables secure communication.
 */
public abstract class SecureChannel {
    /**
     * writeEncrypted waits on this monitor while key is null, so whatever sets key must notify it.
     */
    protected Object lock = new Object();
    protected RsaCipher rsa = new RsaCipher();
    protected Cipher cipher = new Cipher();
    protected ByteData key;
    protected boolean connected;
    protected String host;

    public abstract void connect(String host, int port,
                                    ServerConnection listener, String proxyHost,
                                    int proxyPort) throws IOException;
    
    public abstract void close();

    public abstract void sendPacket(int type, int param, byte[] data);
    
    public final void writePacket(OutputStream stream, int type, int param,
                                  byte[] data) {
        writeFrame(stream, type, param, data, 0, data == null ? 0 : data.length);
    }

    public static void writeFrame(OutputStream stream, int type, int param,
                                  byte[] data, int offset, int dataLength) {
        try {
            synchronized (stream) {
                // A plain frame is a 0 marker, then a 4-byte big-endian length that covers type,
                // param and data, then those bytes. 5 data bytes give a length of 7, and null data
                // gives 2.
                stream.write(0);
                
                int frameLength = data == null ? 2 : dataLength + 2;
                stream.write(frameLength >> 24);
                stream.write((frameLength >> 16) & 0xff);
                stream.write((frameLength >> 8) & 0xff);
                stream.write(frameLength & 0xff);

                stream.write(type);
                stream.write(param);
                if (data != null)
                    stream.write(data, offset, dataLength);
            }
        } catch (Throwable error) { throw rethrow(error); }
    }
    
    public abstract void sendEncrypted(int type, int param, byte[] data);

    protected final void writeEncrypted(OutputStream stream, int type,
                                        int param, byte[] data)
    {
        // When not connected, the packet is dropped without an error.
        if (!connected) return;

        synchronized (lock) {
            // wait for the key
            if (key == null) {
                try { lock.wait(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        
        // pad type, length and data to a multiple of 16 bytes
        int headerLength;
        // The buffer length is ((data.length + 2) / 16 + 1) * 16, so at least one pad byte is
        // always added. 10 data bytes make 12 bytes and a 16-byte buffer with four pad bytes of
        // value 4. 14 data bytes fill 16 exactly and get a whole extra block of sixteen bytes of
        // value 16.
        byte[] buffer = new byte[(headerLength = data.length + 2)
                                 / 16 + 1 << 4]; // padding
        buffer[0] = (byte)type;
        buffer[1] = (byte)param;
        System.arraycopy(data, 0, buffer, 2, data.length);
        for (int i = headerLength; i < buffer.length; i++)
            buffer[i] = (byte)(buffer.length - headerLength);
       
        byte[] output = new byte[buffer.length];
        try {
            // Locking the shared cipher keeps init and the block loop together. Each encrypt call
            // moves ptr on by the count it returns.
            synchronized (cipher) {
                cipher.init(true, key);
                for (int ptr = 0, outLength;
                     ptr < buffer.length;
                     ptr += outLength)
                {
                    outLength = cipher.encrypt(buffer, ptr, output, ptr);
                }
            }
            // An encrypted frame is the marker, a 4-byte big-endian ciphertext length, then the
            // ciphertext. Errors here are printed rather than passed on, unlike in writeFrame.
            synchronized (stream) {
                stream.write(1); // 1 marks an encrypted frame
            
                // length
                stream.write(output.length >> 24);
                stream.write((output.length >> 16) & 0xff);
                stream.write((output.length >> 8) & 0xff);
                stream.write(output.length & 0xff);
               
                // packet payload
                stream.write(output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public abstract StreamConnection openConnection() throws IOException;

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need no throws clause.
        // Writing throw rethrow(...) lets the compiler see that the catch block ends.
        throw (T) thrown;
    }
}
