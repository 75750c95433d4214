/*
 * Thread that calls show on a new ErrorSound with the name and count set at construction.
 */
package unnamed;

final class Launcher extends Thread {

    private final String name;
    private final int count;

    Launcher(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final void run() {
        new ErrorSound().show(name, count);
    }
}
