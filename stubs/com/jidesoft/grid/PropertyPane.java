// Replacement for JIDE's com.jidesoft.grid.PropertyPane: a PropertyTable in a scroll pane above the selected property's description.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PropertyPane extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JLabel name = new JLabel(" ");
    private final JTextArea description = new JTextArea(3, 20);

    public PropertyPane(PropertyTable table) {
        super(new BorderLayout());
        name.setFont(name.getFont().deriveFont(Font.BOLD));
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setOpaque(false);
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        descriptionPanel.add(name, BorderLayout.NORTH);
        descriptionPanel.add(description, BorderLayout.CENTER);
        // No toolbar of view buttons is added, unlike JIDE's PropertyPane, which shows one above
        // the table.
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(descriptionPanel, BorderLayout.SOUTH);
        table.getSelectionModel().addListSelectionListener(e -> {
            Property property = table.getSelectedProperty();
            name.setText(property == null ? " " : property.getName());
            description.setText(property == null || property.getDescription() == null ? "" : property.getDescription());
        });
    }
}
