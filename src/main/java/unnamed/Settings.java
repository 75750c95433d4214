/*
 * Holds one process-wide clipboard string in a static field.
 */
package unnamed;

public final class Settings {
    public static String clipboard;
}
