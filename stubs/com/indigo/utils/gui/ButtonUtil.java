// Stand-in for the platform's standard dialog buttons.
package com.indigo.utils.gui;

import javax.swing.JButton;

public class ButtonUtil {
    public static JButton createConfirmButton() { return new JButton("OK"); }

    public static JButton createCancelButton() { return new JButton("Cancel"); }
}
