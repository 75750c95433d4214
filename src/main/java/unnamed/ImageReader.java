/*
 * Reads images stored as records: a two-byte big-endian length followed by that many encoded image
 * bytes. An instance reads successive records from one stream. skipAndRead jumps past a given
 * number of records and then decodes the next one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageReader {

    private DataInputStream input;

    public ImageReader(InputStream stream) {
        input = new DataInputStream(stream);
    }

    public final Image read() {
        return readImage(input);
    }

    private static Image readImage(DataInputStream stream) {
        try {
            int length;
            // The length is the high byte then the low byte: bytes 0x01 0x2C give 256 + 44 = 300.
            byte[] data = new byte[(length = (stream.read() << 8) + stream.read())];

            stream.readFully(data);

            Image img = null;
            // A zero-length record yields null instead of an image.
            if (length != 0) {
                img = Image.createImage(data, 0, length);
            }
            return img;
        } catch (Throwable thrown) {
            // Any error, IOException included, leaves through rethrow unwrapped, even though
            // read() declares no exception.
            throw rethrow(thrown);
        }
    }

    public static Image skipAndRead(InputStream stream, int count) throws IOException {
        DataInputStream dataStream = new DataInputStream(stream);

        int length = 0;
        for (int i = 0; i < count; i++) {
            // Each pass skips one whole record, so a count of 2 lands on the third record.
            dataStream.skipBytes((dataStream.read() << 8) + dataStream.read());
        }
        return readImage(dataStream);
    }

    // Rethrows any exception, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
