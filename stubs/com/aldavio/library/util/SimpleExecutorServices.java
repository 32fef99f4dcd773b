// Stand-in for the platform's executor helpers: runs a task on the Swing event thread.
package com.aldavio.library.util;

import javax.swing.SwingUtilities;

public class SimpleExecutorServices {
    public static void runInEDT(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
