// Replacement for JIDE's com.jidesoft.combobox.AbstractComboBox: a text field with a button that pops up a PopupPanel to pick the value.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public abstract class AbstractComboBox extends JPanel {
    private static final long serialVersionUID = 1L;
    protected final JTextField field = new JTextField();
    protected final JButton button = new JButton("\u25BE");
    protected Object selectedItem;

    protected AbstractComboBox() {
        super(new BorderLayout());
        field.setEditable(false);
        field.addActionListener(e -> {
            selectedItem = toItem(field.getText());
            fireActionPerformed();
        });
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> showPopup());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public abstract PopupPanel createPopupComponent();

    /** Shows the popup panel under the field; subclasses may show it another way. */
    protected void showPopup() {
        JPopupMenu menu = new JPopupMenu();
        PopupPanel panel = createPopupComponent();
        listen(panel, () -> menu.setVisible(false));
        menu.add(panel);
        menu.show(this, 0, getHeight());
    }

    /** Takes the panel's picked item; runs {@code close} once the panel is done. */
    protected void listen(PopupPanel panel, Runnable close) {
        panel.addPropertyChangeListener(PopupPanel.SELECTED_ITEM, e -> {
            close.run();
            setSelectedItem(e.getNewValue());
            fireActionPerformed();
        });
        panel.addPropertyChangeListener(PopupPanel.CANCELLED, e -> close.run());
    }

    /** The text typed in an editable field becomes the item. */
    public Object getSelectedItem() {
        if (field.isEditable() && !field.getText().equals(toText(selectedItem)))
            selectedItem = toItem(field.getText());
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        selectedItem = item;
        field.setText(toText(item));
    }

    protected String toText(Object item) { return item == null ? "" : item.toString(); }
    protected Object toItem(String text) { return text; }
    public void setEditable(boolean editable) { field.setEditable(editable); }
    public void addActionListener(ActionListener l) { listenerList.add(ActionListener.class, l); }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    protected void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
        for (ActionListener l : listenerList.getListeners(ActionListener.class))
            l.actionPerformed(event);
    }
}
