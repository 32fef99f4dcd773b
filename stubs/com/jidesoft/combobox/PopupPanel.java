// Replacement for JIDE's com.jidesoft.combobox.PopupPanel: the panel a combo box pops up; it reports the picked item.
package com.jidesoft.combobox;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    static final String SELECTED_ITEM = "selectedItem";
    static final String CANCELLED = "cancelled";

    public PopupPanel(LayoutManager layout) { super(layout); }

    /** Tells the owning combo box that {@code item} was picked; it takes the item and closes the popup. */
    protected void select(Object item) { firePropertyChange(SELECTED_ITEM, new Object(), item); }

    /** Tells the owning combo box to close the popup without a change. */
    protected void cancel() { firePropertyChange(CANCELLED, false, true); }
}
