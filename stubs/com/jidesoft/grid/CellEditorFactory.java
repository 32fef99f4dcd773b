// Replacement for JIDE's com.jidesoft.grid.CellEditorFactory: makes a cell editor.
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {
    CellEditor create();
}
