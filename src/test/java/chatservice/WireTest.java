/*
 * Checks that the client's side of the wire protocol opens with the service's code in Wire. The
 * first test takes the modulus from the service's key offer and wraps random 16-byte keys with the
 * client's RsaCipher, for Wire.unwrapKey to open. It then writes an encrypted packet through
 * Channel, for Wire to check the frame and decrypt it. The second test opens a wrapped key with
 * the private key in CRT form.
 */
package chatservice;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.io.StreamConnection;

import org.junit.Test;

import shm.mobile.shMessenger.ServerConnection;
import unnamed.ByteData;
import unnamed.DefaultPanel;
import unnamed.DualSlot;
import unnamed.RsaCipher;
import unnamed.SecureChannel;

/*
 * The client's key exchange and encrypted frames, opened by the service's side.
 */
public class WireTest {

    // the client's channel, for its encrypted frames
    static final class Channel extends SecureChannel {
        /**
         * Sets the channel's key and connected flag directly, so writeEncrypted runs with no
         * connection and its output is collected in memory.
         */
        byte[] frame(byte[] aesKey, int type, byte[] data) {
            key = new ByteData(aesKey);
            connected = true;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeEncrypted(out, type, 0, data);
            return out.toByteArray();
        }

        public void connect(String host, int port, ServerConnection listener, String proxyHost, int proxyPort) {
        }

        public void close() {
        }

        public void sendPacket(int type, int param, byte[] data) {
        }

        public void sendEncrypted(int type, int param, byte[] data) {
        }

        public StreamConnection openConnection() {
            return null;
        }
    }

    @Test
    public void keysAndFramesOfEveryLengthOpenAtTheService() {
        byte[] offer = Wire.keyOffer();
        // The offer is a frame of one type byte and a four-byte length, as Peer reads them, so the
        // modulus starts at byte 5.
        byte[] modulus = Arrays.copyOfRange(offer, 5, offer.length);
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            // Every fourth key (lengths 0, 4, 8 and so on) starts with a zero byte, so its number
            // is shorter than 16 bytes, and the 16-byte comparison needs that leading zero back.
            if (length % 4 == 0) {
                key[0] = 0;
            }
            RsaCipher rsa = new RsaCipher();
            rsa.init(true, new DualSlot(false, new BigInteger(modulus), BigInteger.valueOf(65537L)));
            assertArrayEquals(key, Wire.unwrapKey(rsa.encrypt(key, 0, key.length)));

            byte[] data = new byte[length];
            random.nextBytes(data);
            byte[] frame = new Channel().frame(key, 0xF2, data);
            // The channel's output must equal Wire.frame of type 0x01 around its own body, so its
            // header and length agree with the service's framing.
            assertArrayEquals(Wire.frame(0x01, Arrays.copyOfRange(frame, 5, frame.length)), frame);
            assertArrayEquals(Wire.packet(0xF2, 0, data), Wire.decrypt(key, Arrays.copyOfRange(frame, 5, frame.length)));
        }
    }

    // a key wrapped from the middle of a buffer opens with the private key in its CRT form
    @Test
    public void aCrtPrivateKeyOpensAWrappedKey() {
        Random random = new Random(7);
        BigInteger p = BigInteger.probablePrime(256, random), q = BigInteger.probablePrime(256, random);
        BigInteger n = p.multiply(q);
        BigInteger d = Wire.EXPONENT.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        byte[] buffer = new byte[20];
        random.nextBytes(buffer);
        // A nonzero first key byte keeps the 16 bytes taken from offset 3 the same length as what
        // decryption returns.
        buffer[3] = 0x5A;
        byte[] key = Arrays.copyOfRange(buffer, 3, 19);

        RsaCipher rsa = new RsaCipher();
        rsa.init(true, new DualSlot(false, n, BigInteger.valueOf(65537L)));
        byte[] wrapped = rsa.encrypt(buffer, 3, 16);
        rsa.init(false, new DefaultPanel(n, d, p, q, d.mod(p.subtract(BigInteger.ONE)),
                d.mod(q.subtract(BigInteger.ONE)), q.modInverse(p)));
        assertArrayEquals(key, rsa.encrypt(wrapped, 0, wrapped.length));
    }
}
