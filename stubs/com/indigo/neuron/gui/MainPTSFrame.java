// Stand-in for the trading client's main window: a frame with a Tools menu that the launcher fills with the support tools' starts.
package com.indigo.neuron.gui;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainPTSFrame extends JFrame {
    private static MainPTSFrame instance;
    private final JMenu toolsMenu = new JMenu("Tools");

    private MainPTSFrame() {
        super("Trading Client");
        JMenuBar bar = new JMenuBar();
        bar.add(toolsMenu);
        setJMenuBar(bar);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(640, 400);
    }

    public static synchronized MainPTSFrame getInstance() {
        if (instance == null) {
            instance = new MainPTSFrame();
        }
        return instance;
    }

    public void addToolMenuItem(String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        toolsMenu.add(item);
    }
}
