// Replacement for JIDE's com.jidesoft.combobox.FolderNameChooserComboBox: a folder-path field whose button opens a folder chooser dialog.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class FolderNameChooserComboBox extends AbstractComboBox {
    private static final long serialVersionUID = 1L;

    public FolderNameChooserComboBox() {
        setEditable(true);
    }

    @Override
    public PopupPanel createPopupComponent() {
        return new FolderNameChooserPanel(toText(getSelectedItem()));
    }

    /** Called before the chooser dialog is shown. */
    protected void customizeDialog(JDialog dialog) {
        dialog.setTitle("Select Folder");
    }

    @Override
    protected void showPopup() {
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), Dialog.ModalityType.APPLICATION_MODAL);
        PopupPanel panel = createPopupComponent();
        listen(panel, dialog::dispose);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        customizeDialog(dialog);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
