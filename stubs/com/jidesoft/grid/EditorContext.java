// Replacement for JIDE's com.jidesoft.grid.EditorContext: a named key that picks a cell editor; equal by name.
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

public class EditorContext extends AbstractContext {
    private static final long serialVersionUID = 1L;

    public EditorContext(String name) { super(name); }
}
