// Stand-in for the platform's multi-monitor helper: centres a window on the screen of its owner.
package com.indigo.neuron.gui.multimonitor;

import java.awt.Component;
import java.awt.Window;

public class MultiMonitorUtilities {
    public static void centerComponent(Component component) {
        if (component instanceof Window) {
            ((Window) component).setLocationRelativeTo(((Window) component).getOwner());
        }
    }
}
