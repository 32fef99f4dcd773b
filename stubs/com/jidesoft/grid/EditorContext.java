// Replacement for JIDE's com.jidesoft.grid.EditorContext: a named key that picks a cell editor; equal by name.
package com.jidesoft.grid;

import java.io.Serializable;
import java.util.Objects;

public class EditorContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public EditorContext(String name) { this.name = name; }

    @Override
    public boolean equals(Object o) { return o instanceof EditorContext && Objects.equals(name, ((EditorContext) o).name); }

    @Override
    public int hashCode() { return Objects.hashCode(name); }

    @Override
    public String toString() { return name; }
}
