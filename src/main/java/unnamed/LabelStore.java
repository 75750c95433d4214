/*
 * Holds the UI label texts, read once from a stream of key/text pairs into a static table. get
 * fails loudly on an unknown key, and getFormatted fills up to three placeholders in a label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class LabelStore {

    public static Hashtable labels;

    public static void load(final InputStream is) throws IOException {
        // Each load replaces the table rather than merging into it.
        labels = new Hashtable();
        final DataInputStream dis = new DataInputStream(is);

        // Pairs are read as two UTF strings, key then text, until the stream reports no more bytes
        // available.
        while (dis.available() != 0) {
            final String label = dis.readUTF();
            final String text = dis.readUTF();
            LabelStore.labels.put(label, text);
        }
    }

    public static String get(final String label) {
        final String text;
        if ((text = (String) LabelStore.labels.get(label)) == null) {
            throw new RuntimeException("Label not found: " + label);
        }
        return text;
    }

    /**
     * The placeholders are the characters with codes 0, 1 and 2, which are replaced by params[0],
     * params[1] and params[2]. E.g. the label "Hi " + (char) 0 + "!" with {"x"} becomes "Hi x!".
     */
    public static String getFormatted(final String label, final String[] params) {
        final StringBuffer sb = new StringBuffer((String) labels.get(label));
        for (int i = 0; i < sb.length(); i++) {
            for (int j = 0; j < 3; j++) {
                if (sb.charAt(i) == j) {
                    sb.deleteCharAt(i);
                    sb.insert(i, params[j]);
                }
            }
        }
        return sb.toString();
    }
}
