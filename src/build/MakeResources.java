/*
 * Writes the resources that the MIDlet loads: the English label pack, the default theme,
 * the status icons, the smileys and the sounds. The images are plain placeholders drawn
 * at the sizes the drawing code expects; the sounds are short tones.
 *
 * Maven runs it before the resources are copied; by hand:
 *   java src/build/MakeResources.java target/generated-resources 1.0.0
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Builds each resource in memory, then writes it under the output directory. Every image is a
 * 32-bit ARGB BufferedImage saved as PNG. The packs put a 16-bit length before each PNG.
 */
public class MakeResources {

    // the classic codes first; the others are (s12) .. (s59)
    static final String[] SMILEY_CODES = {":)", ":(", ";)", ":d", ":p", ":o", ":x", ":|", ":*", ":@", ":$", ":s"};
    /**
     * Written as a 16-bit count in both the code table and the pack. It also fixes the selector
     * grid: at 8 a column, indices 56 to 59 land in column 7 at x = 142, and their 16-px images
     * end at 158, inside the 160-px selector.
     */
    static final int SMILEYS = 60;

    /**
     * Output root, set from args[0] by main. write resolves every resource name against it, so it
     * must be set before any write.
     */
    static File out;

    /**
     * args[0] is the output directory and args[1] the version string for the label pack. With
     * fewer than two arguments main ends in ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        // Headless mode lets the AWT drawing calls run without a display. It is set before any
        // image is made.
        System.setProperty("java.awt.headless", "true");
        out = new File(args[0]);
        labels(args[1]);
        theme();
        statusIcons();
        smileys();
        // Each tone is start frequency, end frequency and length in milliseconds. online rises
        // from 880 to 1320 Hz, offline falls from 660 to 440 Hz, and message keeps one pitch.
        sound("res/snd/online.wav", 880, 1320, 200);
        sound("res/snd/offline.wav", 660, 440, 200);
        sound("res/snd/message.wav", 988, 988, 150);
        sound("res/snd/buzz.wav", 110, 150, 500);
        sound("shm/mobile/shGUI/res/snd/sndInfo.wav", 784, 784, 120);
        sound("shm/mobile/shGUI/res/snd/sndError.wav", 220, 220, 300);
        sound("shm/mobile/shGUI/res/snd/sndQuestion.wav", 523, 784, 200);
    }

    /**
     * The labels file is read from the source tree relative to the working directory. The pack
     * holds no count or header, only key and value pairs back to back, in the order
     * stringPropertyNames returns, which is a set with no defined order.
     */
    static void labels(String version) throws IOException {
        Properties texts = new Properties();
        // Properties.load on a raw InputStream would decode ISO-8859-1. Loading through a UTF-8
        // reader keeps text outside Latin-1 as written.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("src/main/l10n/labels_EN.properties"), "UTF-8")) {
            texts.load(in);
        }
        // A version key already in the source file is replaced by the value passed to the build.
        texts.setProperty("version", version);
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(pak);
        for (String key : texts.stringPropertyNames()) {
            // writeUTF puts a 16-bit byte length before modified UTF-8. A key or value longer than
            // 65535 encoded bytes fails with UTFDataFormatException.
            data.writeUTF(key);
            data.writeUTF(texts.getProperty(key));
        }
        write("res/l10n/labels_EN.pak", pak.toByteArray());
    }

    // the 33 images in the order Theme.loadTheme reads them, then 11 colours
    static void theme() throws IOException {
        ByteArrayOutputStream theme = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(theme);
        // Position in this array is the file format. A null entry still takes its slot, written as
        // length 0, so the later images keep their places among the 33.
        BufferedImage[] images = {
            frame(0xA0B8D8, 0xF4F8FC),          // messageFrame
            tail(0xA0B8D8, 0xF4F8FC),           // messagePointer: from a message to its avatar
            null,                               // panelBackground: none
            frame(0x9C8030, 0xFFF4C0),          // noticeFrame: overlay message and progress note
            gradient(8, 20, 0xDCE6F2, 0xAEC2DA), // commandBar
            frame(0x4A6A94, 0xFFFFFF),          // popupFrame: dialogs and menus
            null,                               // screenBackground: none
            frame(0x7890B0, 0xE6EEF7),          // leftSoftKey
            frame(0x7890B0, 0xE6EEF7),          // rightSoftKey
            checkbox(true),                     // checkboxOn
            checkbox(false),                    // checkboxOff
            frame(0x4A6A94, 0xFFFFFF),          // dropDownList
            frame(0x8898B0, 0xFFFFFF),          // dropDownField
            triangle(false),                    // groupClosed
            triangle(true),                     // groupOpen
            smiley(0),                          // iconSmiley
            badge(0xD03030, 'x'),               // errorIcon
            dim(),                              // modalShade: laid over the screen behind a modal screen
            badge(0x3070C0, '>'),               // iconSend
            badge(0xE08020, 'z'),               // iconBuzz
            badge(0x3070C0, 'i'),               // infoIcon
            badge(0x30A040, '?'),               // questionIcon
            frame(0x8090A0, 0xF0F0F0),          // progressFrame
            gradient(96, 24, 0x70D070, 0x209030), // progressFill
            frame(0x5080C0, 0xDCE8F8),          // selectionFrame
            cursorFrames(),                     // cursorFrames: busy cursor, 16x16 frames
            badge(0xD03030, 'x'),               // iconCancel
            tab(0xFFFFFF),                      // selectedTab
            tab(0xC8D2DE),                      // tab
            frame(0x7A8CA8, 0xFFFFFF),          // textFieldFrame
            frame(0x2060C0, 0xE4EEFA),          // focusedMessageFrame
            track(0xD0D8E0),                    // scrollTrack
            track(0x4A6A94),                    // scrollThumb
        };
        // Each entry becomes a 16-bit length followed by its PNG bytes.
        for (BufferedImage image : images) {
            writeImage(data, image);
        }
        // Eleven colours follow the images with no count before them. The entry marked skipped is
        // written like the rest, so the later colours keep their positions.
        int[] colours = {
            0xE9F1FA, // background
            0xC8DAF0, // title bar
            0x000000, // (skipped)
            0x102040, // soft key labels
            0x1E3F73, // titles and headers
            0x403000, // overlay message
            0xDDE6F0, // tab bar
            0x404850, // other tabs
            0x000000, // selected tab
            0x8090A0, // tab bar line
            0xFFFFFF, // list background
        };
        for (int colour : colours) {
            // Each colour goes out as three bytes: red, green, blue. DataOutputStream.write keeps
            // only the low 8 bits, so the shifts need no mask. For example, 0xE9F1FA gives E9, F1,
            // FA.
            data.write(colour >> 16);
            data.write(colour >> 8);
            data.write(colour);
        }
        write("shm/mobile/shGUI/themes/default.shtheme", theme.toByteArray());
    }

    // [network][status]: Yahoo! a circle, MSN a square, GTalk a diamond; online, offline, busy, away
    static void statusIcons() throws IOException {
        // Fill colour by status index: green online, grey offline, red busy, amber away.
        int[] colours = {0x30B030, 0xA0A0A0, 0xD03030, 0xE0A020};
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(pak);
        // Network is the outer loop and status the inner, so an icon's place in the pack is
        // network * 4 + status. For example, MSN away is 1 * 4 + 3 = 7.
        for (int network = 0; network < 3; network++) {
            for (int status = 0; status < 4; status++) {
                BufferedImage image = image(16, 16);
                Graphics2D g = graphics(image);
                g.setColor(new Color(colours[status]));
                if (network == 0) {
                    g.fillOval(2, 2, 12, 12);
                } else if (network == 1) {
                    g.fillRoundRect(2, 2, 12, 12, 4, 4);
                } else {
                    // A diamond through the midpoints of the 16-px square's edges.
                    g.fillPolygon(new int[] {8, 15, 8, 1}, new int[] {1, 8, 15, 8}, 4);
                }
                // Every icon, whatever its shape, gets a small 3-px ring near the centre in a
                // darker shade of its fill.
                g.setColor(new Color(colours[status]).darker());
                g.drawOval(6, 6, 3, 3);
                writeImage(data, image);
            }
        }
        // The pack has no count: it is the 12 length-prefixed PNGs back to back.
        write("res/img/statusIcons.pak", pak.toByteArray());
    }

    // smileys.pak: count, code table size, code table, images; smileySelector.png: the same in 20-px cells, 8 a column
    static void smileys() throws IOException {
        // The code table is built in its own buffer first, so its size in bytes can be written
        // before it.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream codes = new DataOutputStream(table);
        codes.writeShort(SMILEYS);
        for (int i = 0; i < SMILEYS; i++) {
            // Entry i is its code, written with writeUTF, then i as a short. For example, i = 12
            // gives "(s12)" and 12.
            codes.writeUTF(i < SMILEY_CODES.length ? SMILEY_CODES[i] : "(s" + i + ")");
            codes.writeShort(i);
        }
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(pak);
        data.writeShort(SMILEYS);
        // With the table's byte size ahead of it, the start of the images can be found without
        // reading through the codes.
        data.writeShort(table.size());
        data.write(table.toByteArray());
        // 160 by 160 px holds 8 columns and 8 rows of 20-px cells.
        BufferedImage selector = image(160, 160);
        Graphics2D g = graphics(selector);
        for (int i = 0; i < SMILEYS; i++) {
            BufferedImage smiley = smiley(i);
            writeImage(data, smiley);
            // The grid fills down a column first: column i / 8, row i % 8, each smiley inset 2 px
            // in its cell. For example, i = 10 is drawn at (22, 42).
            g.drawImage(smiley, i / 8 * 20 + 2, i % 8 * 20 + 2, null);
        }
        write("res/img/smileys.pak", pak.toByteArray());
        write("res/img/smileySelector.png", png(selector));
    }

    static BufferedImage smiley(int index) {
        BufferedImage image = image(16, 16);
        Graphics2D g = graphics(image);
        // The classic smileys share one yellow hue of 0.14. The others step the hue by 0.137 and
        // wrap at 1, so index 12 gets 1.644 % 1, about 0.644.
        float hue = index < SMILEY_CODES.length ? 0.14f : (index * 0.137f) % 1f;
        g.setColor(Color.getHSBColor(hue, 0.75f, 1f));
        g.fillOval(0, 0, 15, 15);
        g.setColor(new Color(0x503000));
        g.drawOval(0, 0, 15, 15);
        g.fillRect(4, 4, 2, 3);
        // Index 2, ";)", draws its right eye as a line: a wink.
        if (index == 2) {
            g.drawLine(9, 5, 11, 5);
        } else {
            g.fillRect(10, 4, 2, 3);
        }
        // Classic indices pick their own mouth. The generated ones cycle by index % 4: 0 and 2
        // take the default smile, 1 the frown of case 1, 3 the grin of case 3. For example, index
        // 13 gives 1.
        switch (index < SMILEY_CODES.length ? index : index % 4) {
        case 1: g.drawArc(4, 10, 8, 5, 0, 180); break;
        case 3: g.fillArc(4, 7, 8, 6, 180, 180); break;
        case 4: g.drawLine(4, 10, 11, 10); g.setColor(Color.RED); g.fillRect(7, 11, 3, 3); break;
        case 5: g.drawOval(6, 9, 4, 4); break;
        case 6: g.drawLine(5, 9, 10, 13); g.drawLine(5, 13, 10, 9); break;
        case 7: g.drawLine(4, 11, 11, 11); break;
        case 8: g.setColor(Color.RED); g.fillOval(6, 9, 4, 4); break;
        case 9: g.drawLine(3, 3, 6, 5); g.drawLine(12, 3, 9, 5); g.drawArc(4, 10, 8, 5, 0, 180); break;
        case 10: g.setColor(new Color(0xFF6060)); g.fillOval(2, 8, 3, 2); g.fillOval(11, 8, 3, 2);
            g.setColor(new Color(0x503000)); g.drawArc(4, 7, 8, 5, 180, 180); break;
        case 11: g.drawPolyline(new int[] {4, 6, 8, 10, 12}, new int[] {11, 10, 11, 10, 11}, 5); break;
        // An arc starting at 180 degrees and running 180 degrees covers the lower half of the
        // ellipse, so it curves up like a smile. Index 0 and generated indices with remainder 0 or
        // 2 use it.
        default: g.drawArc(4, 6, 8, 6, 180, 180);
        }
        return image;
    }

    // a nine-slice frame of 8-px tiles, as Screen.drawTiledFrame cuts it
    static BufferedImage frame(int border, int fill) {
        // At 96 by 24 px the frame is 12 by 3 tiles of 8 px. The outline is drawn at 95 by 23
        // because drawRoundRect covers width + 1 by height + 1 pixels, so this keeps it inside the
        // image.
        BufferedImage image = image(96, 24);
        Graphics2D g = graphics(image);
        g.setColor(new Color(fill));
        g.fillRoundRect(0, 0, 96, 24, 10, 10);
        g.setColor(new Color(border));
        g.drawRoundRect(0, 0, 95, 23, 10, 10);
        return image;
    }

    // see-through grey laid over the screen behind a modal screen
    static BufferedImage dim() {
        BufferedImage image = image(96, 24);
        Graphics2D g = graphics(image);
        // An alpha of 0x60 is 96 out of 255, so the shade is about 38 percent opaque.
        g.setColor(new Color(0x20, 0x30, 0x40, 0x60));
        g.fillRect(0, 0, 96, 24);
        return image;
    }

    static BufferedImage gradient(int width, int height, int top, int bottom) {
        BufferedImage image = image(width, height);
        Color from = new Color(top), to = new Color(bottom);
        for (int y = 0; y < height; y++) {
            // t runs from 0 on the top row to 1 on the bottom row, so the last row gets the bottom
            // colour exactly. For example, at height 20, row 19 gives 19 / 19 = 1.
            float t = y / (float) (height - 1);
            // Each channel is interpolated and truncated toward zero. Color(int, int, int) is
            // fully opaque.
            int rgb = new Color((int) (from.getRed() + t * (to.getRed() - from.getRed())),
                    (int) (from.getGreen() + t * (to.getGreen() - from.getGreen())),
                    (int) (from.getBlue() + t * (to.getBlue() - from.getBlue()))).getRGB();
            for (int x = 0; x < width; x++) {
                // The pixels are set directly, so no Graphics or antialiasing is involved.
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /**
     * A left-pointing triangle with its apex at (0, 5). The polyline draws only the two slanted
     * edges, so the vertical side at x = 6 has no border line.
     */
    static BufferedImage tail(int border, int fill) {
        BufferedImage image = image(6, 10);
        Graphics2D g = graphics(image);
        int[] xs = {6, 0, 6};
        int[] ys = {0, 5, 10};
        g.setColor(new Color(fill));
        g.fillPolygon(xs, ys, 3);
        g.setColor(new Color(border));
        g.drawPolyline(xs, ys, 3);
        return image;
    }

    static BufferedImage checkbox(boolean ticked) {
        BufferedImage image = image(14, 14);
        Graphics2D g = graphics(image);
        g.setColor(Color.WHITE);
        // Fill and outline span 13 px because drawRect covers width + 1 pixels, which keeps the
        // outline inside the 14-px image.
        g.fillRect(0, 0, 13, 13);
        g.setColor(new Color(0x4A6A94));
        g.drawRect(0, 0, 13, 13);
        if (ticked) {
            g.setColor(new Color(0x208020));
            g.setStroke(new BasicStroke(2));
            g.drawPolyline(new int[] {3, 6, 11}, new int[] {7, 10, 3}, 3);
        }
        return image;
    }

    static BufferedImage triangle(boolean open) {
        BufferedImage image = image(10, 10);
        Graphics2D g = graphics(image);
        g.setColor(new Color(0x1E3F73));
        if (open) {
            // Open points down and closed points right.
            g.fillPolygon(new int[] {1, 9, 5}, new int[] {2, 2, 8}, 3);
        } else {
            g.fillPolygon(new int[] {2, 8, 2}, new int[] {1, 5, 9}, 3);
        }
        return image;
    }

    // a 24-px round sign with a mark drawn in lines
    static BufferedImage badge(int colour, char mark) {
        BufferedImage image = image(24, 24);
        Graphics2D g = graphics(image);
        g.setColor(new Color(colour));
        g.fillOval(0, 0, 23, 23);
        g.setColor(Color.WHITE);
        // The 3-px stroke applies to every mark, arcs included.
        g.setStroke(new BasicStroke(3));
        switch (mark) {
        case 'x': g.drawLine(7, 7, 16, 16); g.drawLine(16, 7, 7, 16); break;
        case 'i': g.drawLine(12, 10, 12, 18); g.fillOval(10, 4, 4, 4); break;
        case '?': g.drawArc(7, 4, 10, 9, -90, 270); g.drawLine(12, 13, 12, 15); g.fillOval(10, 17, 4, 4); break;
        case '>': g.drawPolyline(new int[] {8, 16, 8}, new int[] {6, 12, 18}, 3); break;
        // Any other mark, including the 'z' of iconBuzz, gets a Z-shaped polyline: (6,6) to (17,6)
        // to (6,17) to (17,17).
        default: g.drawPolyline(new int[] {6, 17, 6, 17}, new int[] {6, 6, 17, 17}, 4);
        }
        return image;
    }

    // 8 frames of a dot going round
    static BufferedImage cursorFrames() {
        BufferedImage image = image(128, 16);
        Graphics2D g = graphics(image);
        for (int frame = 0; frame < 8; frame++) {
            // Frame k places the dot at k * 45 degrees around the centre (8, 8) of its 16-px cell.
            // Screen y grows downward, so the dot moves clockwise. For example, frame 2 at 90
            // degrees puts the 4-px dot's corner at (38, 11).
            double angle = frame * Math.PI / 4;
            g.setColor(new Color(0xC0D0E0));
            g.drawOval(frame * 16 + 2, 2, 11, 11);
            g.setColor(new Color(0x2060C0));
            g.fillOval(frame * 16 + 6 + (int) Math.round(5 * Math.cos(angle)), 6 + (int) Math.round(5 * Math.sin(angle)), 4, 4);
        }
        return image;
    }

    // a tab: 8-px left cap, 48-px middle, 8-px right cap
    static BufferedImage tab(int fill) {
        BufferedImage image = image(64, 16);
        Graphics2D g = graphics(image);
        g.setColor(new Color(fill));
        // The rounded rectangle is 20 px high in a 16-px image. Its lower corners and bottom
        // outline are cut off, so only the top corners show rounded.
        g.fillRoundRect(0, 0, 64, 20, 10, 10);
        g.setColor(new Color(0x8090A0));
        g.drawRoundRect(0, 0, 63, 20, 10, 10);
        return image;
    }

    // 4 px wide: 8-px cap, 60-px middle, 8-px cap
    static BufferedImage track(int colour) {
        // 76 px high: 8 + 60 + 8, matching the caps and middle named above.
        BufferedImage image = image(4, 76);
        Graphics2D g = graphics(image);
        g.setColor(new Color(colour));
        g.fillRoundRect(0, 0, 4, 76, 4, 4);
        return image;
    }

    // a rising or falling tone of 8-bit mono samples
    static void sound(String name, int fromHz, int toHz, int millis) throws IOException {
        // At 8000 Hz the sample count is rate * millis / 1000. For example, 200 ms gives 1600
        // samples.
        int rate = 8000;
        byte[] samples = new byte[rate * millis / 1000];
        double phase = 0;
        for (int i = 0; i < samples.length; i++) {
            double t = i / (double) samples.length;
            // The phase accumulates the frequency at each sample, fromHz + t * (toHz - fromHz), so
            // the sweep stays continuous with no jumps in the waveform.
            phase += 2 * Math.PI * (fromHz + t * (toHz - fromHz)) / rate;
            // The peak is 90 of the signed byte's 127. The envelope min(1, (1 - t) * 8) holds full
            // level until the last eighth, then falls linearly to 0. For example, at t = 0.9375 it
            // is 0.5.
            samples[i] = (byte) (Math.sin(phase) * 90 * Math.min(1, (1 - t) * 8));
        }
        // Arguments are sample rate, 8 bits, 1 channel, signed and little-endian. Byte order does
        // not matter for one-byte samples.
        AudioFormat format = new AudioFormat(rate, 8, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // With one byte per frame, the frame length equals the sample count.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, wav);
        write(name, wav.toByteArray());
    }

    /**
     * ARGB, so pixels left undrawn stay transparent.
     */
    static BufferedImage image(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D graphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        // Antialiasing is on for every shape drawn through this helper. gradient sets its pixels
        // without it.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // u16 length and a PNG; length 0 for none
    static void writeImage(DataOutputStream data, BufferedImage image) throws IOException {
        if (image == null) {
            data.writeShort(0);
            return;
        }
        byte[] bytes = png(image);
        // The length is written as 16 bits, followed by the PNG bytes.
        data.writeShort(bytes.length);
        data.write(bytes);
    }

    static void write(String name, byte[] bytes) throws IOException {
        File file = new File(out, name);
        // mkdirs creates any missing parent directories. Its result is ignored, so an existing
        // directory is fine.
        file.getParentFile().mkdirs();
        // An existing file is overwritten. try-with-resources closes the stream even when the
        // write fails.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes);
        }
    }
}
