/*
 * Offers one shared instance whose two openLink methods check, through isSupported, that the
 * desktop can do the action, and then hand the URL or file to java.awt.Desktop. Any exception from
 * the desktop call is logged as a warning and turns into a false result, never an exception for
 * the caller.
 */
package com.aldavio.tools.support;

import com.indigo.utils.Log;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;

/**
 * Opens links in the desktop shell: a URL in the browser, a file or folder in its default
 * application. Each call returns false when the desktop cannot do it.
 */
public class DesktopUtil {

    private static final String      CLASS_NAME = DesktopUtil.class.getName();
    private static final DesktopUtil INSTANCE   = new DesktopUtil();

    private DesktopUtil() {
    }

    public static DesktopUtil getDesktop() {
        return INSTANCE;
    }

    public boolean openLink(URL url) {
        try {
            if (isSupported(Desktop.Action.BROWSE)) {
                // toURI throws for a URL that is not a valid URI; the catch below then logs it and
                // the method returns false.
                Desktop.getDesktop().browse(url.toURI());
                return true;
            }
        }
        catch (Exception e) {
            Log.warning(CLASS_NAME, "openLink", "Unable to open " + url, e);
        }
        return false;
    }

    public boolean openLink(File file) {
        try {
            // A file that does not exist returns false without any warning, since the support
            // check is never reached.
            if (file.exists() && isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
                return true;
            }
        }
        catch (Exception e) {
            Log.warning(CLASS_NAME, "openLink", "Unable to open " + file, e);
        }
        return false;
    }

    private static boolean isSupported(Desktop.Action action) {
        // Desktop.getDesktop throws when the desktop is not supported, so the short-circuit &&
        // checks isDesktopSupported first.
        boolean supported = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
        if (!supported)
            Log.warning(CLASS_NAME, "isSupported", "Desktop action not supported: " + action);
        return supported;
    }
}
