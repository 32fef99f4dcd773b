// Replacement for JIDE's com.jidesoft.grid.ListComboBoxCellEditor: a combo-box cell editor whose popup lists a ComboBoxModel.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.ListModel;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;

public class ListComboBoxCellEditor extends AbstractComboBoxCellEditor {
    private static final long serialVersionUID = 1L;
    private final ComboBoxModel<?> model;

    public ListComboBoxCellEditor(ComboBoxModel<?> model) {
        this.model = model;
    }

    @Override
    public AbstractComboBox createAbstractComboBox() {
        return new AbstractComboBox() {
            private static final long serialVersionUID = 1L;

            @Override
            @SuppressWarnings("unchecked")
            public PopupPanel createPopupComponent() {
                JList<Object> list = new JList<>((ListModel<Object>) model);
                list.setSelectedValue(getSelectedItem(), true);
                PopupPanel panel = new PopupPanel(new BorderLayout()) {
                    private static final long serialVersionUID = 1L;
                    {
                        list.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseReleased(MouseEvent e) {
                                if (list.getSelectedValue() != null)
                                    select(list.getSelectedValue());
                            }
                        });
                    }
                };
                panel.add(list, BorderLayout.CENTER);
                return panel;
            }
        };
    }
}
