/*
 * Stand-in for the JSR-135 (Mobile Media API) VideoControl interface, which
 * MicroEmulator 2.0.4 lacks. Compile-only: it holds just the members that
 * CameraScreen calls and is left out of the MIDlet jar; a handset supplies
 * the real interface.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayLocation(int x, int y);

    int getDisplayWidth();

    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
