package chatservice;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.io.StreamConnection;

import org.junit.Test;

import shm.mobile.shMessenger.ServerConnection;
import unnamed.BigNum;
import unnamed.ByteData;
import unnamed.DualSlot;
import unnamed.RsaCipher;
import unnamed.SecureChannel;

/*
 * The client's key exchange and encrypted frames, opened by the service's side.
 */
public class WireTest {

    // the client's channel, for its encrypted frames
    static final class Channel extends SecureChannel {
        byte[] frame(byte[] aesKey, int type, byte[] data) {
            key = new ByteData(aesKey);
            encrypted = true;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeEncrypted(out, type, 0, data);
            return out.toByteArray();
        }

        public void onIncoming(String from, int accountId, ServerConnection server, String title, int firstOnline) {
        }

        public void open() {
        }

        public void onPacket(int type, int dataLength, byte[] data) {
        }

        public void sendPacket(int type, int length, byte[] data) {
        }

        public StreamConnection openConnection() {
            return null;
        }
    }

    @Test
    public void keysAndFramesOfEveryLengthOpenAtTheService() {
        byte[] offer = Wire.keyOffer();
        byte[] modulus = Arrays.copyOfRange(offer, 5, offer.length);
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            if (length % 4 == 0) {
                key[0] = 0;
            }
            RsaCipher rsa = new RsaCipher();
            rsa.init(true, new DualSlot(false, new BigNum(modulus), BigNum.valueOf(65537L)));
            assertArrayEquals(key, Wire.unwrapKey(rsa.encrypt(key, 0, key.length)));

            byte[] data = new byte[length];
            random.nextBytes(data);
            byte[] frame = new Channel().frame(key, 0xF2, data);
            assertArrayEquals(Wire.frame(0x01, Arrays.copyOfRange(frame, 5, frame.length)), frame);
            assertArrayEquals(Wire.packet(0xF2, 0, data), Wire.decrypt(key, Arrays.copyOfRange(frame, 5, frame.length)));
        }
    }
}
