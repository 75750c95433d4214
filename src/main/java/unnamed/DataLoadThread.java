/*
 * Loads a theme from the given path in the background and, on success, records that path as the
 * theme name. Any failure falls back to the default theme and shows the theme error dialog for
 * 3000 ms. In both cases it then clears the log, requests garbage collection, sets Screen.running
 * and repaints the current screen if there is one.
 */
package unnamed;

import java.io.IOException;

final class DataLoadThread extends Thread {

    private final String path;

    DataLoadThread(String filePath) {
        path = filePath;
    }

    public final void run() {
        try {
            Theme.loadThemeFromUrl(path);
            Theme.setThemeName(path);
            
        } catch (Exception exception) {
            exception.printStackTrace();
            // Only an IOException from reloading the default theme is caught here; the error
            // dialog is shown after it all the same.
            try {
                Theme.reloadDefaultTheme();
                
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            Screen.showDialog(Theme.getThemeErrorMessage(), 3000);
        }
        Screen.clearLog();
        System.gc();
        
        Screen.running = true;
        
        // There may be no screen instance yet, so the refresh is guarded.
        if (Screen.getInstance() != null) {
            Screen.getInstance().refresh();
        }
    }
}
