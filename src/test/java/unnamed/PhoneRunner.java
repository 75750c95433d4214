package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/*
 * Runs a test class as MicroEmulator runs a MIDlet: the test's classes and the MIDlet's come
 * through MicroEmulator's class loader, which lets any class read the MIDlet's resources, as
 * on a handset. The rest, the chat service stand-in among it, stays outside.
 */
public final class PhoneRunner extends BlockJUnit4ClassRunner {
    private static ClassLoader loader;

    public PhoneRunner(Class test) throws Exception {
        // The test class is loaded again through the MIDlet loader, so its references to the
        // MIDlet's classes and to Phone are the same classes the MIDlet runs.
        super(Class.forName(test.getName(), true, loader()));
    }

    private static synchronized ClassLoader loader() throws Exception {
        if (loader == null) {
            MIDletClassLoader midlet = new MIDletClassLoader(PhoneRunner.class.getClassLoader()) {
                protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // Only classes under unnamed. and shm. go through the MIDlet loader. JUnit,
                    // MicroEmulator and the chat service come from the parent and are shared.
                    if (!name.startsWith("unnamed.") && !name.startsWith("shm.")) {
                        return getParent().loadClass(name);
                    }
                    return super.loadClass(name, resolve);
                }
            };
            midlet.addURL(new File("target/classes").toURI().toURL());
            midlet.addURL(new File("target/test-classes").toURI().toURL());
            // MicroEmulator reads MIDlet resources through this loader.
            MIDletResourceLoader.classLoader = midlet;
            loader = midlet;
        }
        return loader;
    }
}
