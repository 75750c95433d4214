/*
 * Part of the stand-in for the shMessenger chat service (see ChatService): the frames,
 * the RSA/AES key exchange and one client connection, whatever carries it.
 */
package chatservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    static final BigInteger EXPONENT = BigInteger.valueOf(65537);

    // one RSA key for the run: n of 512 bits or more
    private static final BigInteger modulus, secret;
    static {
        SecureRandom random = new SecureRandom();
        BigInteger p, q, phi;
        do {
            p = BigInteger.probablePrime(288, random);
            q = BigInteger.probablePrime(288, random);
            phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        } while (!phi.gcd(EXPONENT).equals(BigInteger.ONE));
        modulus = p.multiply(q);
        secret = EXPONENT.modInverse(phi);
    }

    private Wire() {
    }

    static byte[] frame(int type, byte[] payload) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(type);
        int len = payload.length;
        bytes.write(len >>> 24);
        bytes.write(len >>> 16);
        bytes.write(len >>> 8);
        bytes.write(len);
        bytes.write(payload, 0, len);
        return bytes.toByteArray();
    }

    static byte[] packet(int type, int param, byte[] data) {
        byte[] packet = new byte[data.length + 2];
        packet[0] = (byte) type;
        packet[1] = (byte) param;
        System.arraycopy(data, 0, packet, 2, data.length);
        return packet;
    }

    // NUL-terminated UTF-8 fields
    static byte[] fields(String... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] utf = utf8(value);
            bytes.write(utf, 0, utf.length);
            bytes.write(0);
        }
        return bytes.toByteArray();
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // the NUL-terminated fields of a packet
    static String[] split(byte[] packet) {
        return rest(packet).split("\0", -1);
    }

    static String rest(byte[] packet) {
        return new String(packet, 2, packet.length - 2, StandardCharsets.UTF_8);
    }

    // the key offer: n as two's complement, big-endian
    static byte[] keyOffer() {
        return frame(0x20, modulus.toByteArray());
    }

    // the client's AES key: c^d mod n, as 16 bytes
    static byte[] unwrapKey(byte[] wrapped) {
        byte[] m = new BigInteger(1, wrapped).modPow(secret, modulus).toByteArray();
        byte[] key = new byte[16];
        int n = Math.min(16, m.length);
        System.arraycopy(m, m.length - n, key, 16 - n, n);
        return key;
    }

    static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(mode, new SecretKeySpec(key, "AES"));
            return aes.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // packet, padded with n bytes of value n
    static byte[] encrypt(byte[] key, byte[] packet) {
        int pad = 16 - packet.length % 16;
        byte[] padded = Arrays.copyOf(packet, packet.length + pad);
        Arrays.fill(padded, packet.length, padded.length, (byte) pad);
        return aes(Cipher.ENCRYPT_MODE, key, padded);
    }

    static byte[] decrypt(byte[] key, byte[] payload) {
        byte[] plain = aes(Cipher.DECRYPT_MODE, key, payload);
        return Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xFF));
    }

    /*
     * Where the frames for one client go: a socket, or the replies of a poll session.
     */
    interface Outlet {
        void write(byte[] frame) throws IOException;

        void close();
    }

    static final class StreamOutlet implements Outlet {
        private final OutputStream out;
        private final java.io.Closeable socket;

        StreamOutlet(OutputStream out, java.io.Closeable socket) {
            this.out = out;
            this.socket = socket;
        }

        public synchronized void write(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /*
     * One connection of a client: auth, session or upload.
     */
    static final class Conn {
        final ChatService service;
        final Outlet outlet;
        final boolean viaHttp;
        byte[] key;
        ChatService.Session session;
        // upload in progress: its name and bytes
        String uploadName;
        ByteArrayOutputStream upload;

        Conn(ChatService service, Outlet outlet, boolean viaHttp) {
            this.service = service;
            this.outlet = outlet;
            this.viaHttp = viaHttp;
        }

        // returns false when the client closes
        boolean frame(int type, byte[] payload) throws IOException {
            switch (type) {
            case 0x25:
                key = unwrapKey(payload);
                return true;
            case 0x00:
                service.packet(this, payload, false);
                return true;
            case 0x01:
                service.packet(this, decrypt(key, payload), true);
                return true;
            case 0xF0:
                System.out.println("keep-alive" + (session == null ? "" : " from " + session.login));
                return true;
            case 0xFF:
                return false;
            default: // FE: end of a POST body
                return true;
            }
        }

        // encrypted once the client's key is known
        void send(int type, int param, byte[] data) {
            byte[] packet = packet(type, param, data);
            try {
                outlet.write(key == null ? Wire.frame(0x00, packet) : Wire.frame(0x01, encrypt(key, packet)));
            } catch (IOException e) {
                outlet.close();
            }
        }
    }
}
