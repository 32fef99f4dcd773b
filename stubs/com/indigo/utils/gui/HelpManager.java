// Stand-in for the platform's help system: makes the standard Help button (callers attach what it opens).
package com.indigo.utils.gui;

import javax.swing.JButton;

public class HelpManager {
    public static JButton createHelpButton(String text) { return new JButton(text); }
}
