// Replacement for JIDE's com.jidesoft.combobox.FolderNameChooserPanel: a PopupPanel holding a FolderChooser; approving picks the folder path.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;

import com.jidesoft.swing.FolderChooser;

public class FolderNameChooserPanel extends PopupPanel {
    private static final long serialVersionUID = 1L;
    private final String selectedFolder;

    public FolderNameChooserPanel(String selectedFolder) {
        super(new BorderLayout());
        this.selectedFolder = selectedFolder;
        FolderChooser chooser = createFileChooser();
        chooser.addActionListener(e -> {
            File folder = chooser.getSelectedFolder();
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) && folder != null)
                select(folder.getAbsolutePath());
            else
                cancel();
        });
        add(chooser, BorderLayout.CENTER);
    }

    protected FolderChooser createFileChooser() {
        return new FolderChooser(selectedFolder);
    }
}
