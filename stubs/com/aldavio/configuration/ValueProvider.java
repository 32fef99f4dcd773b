// Stand-in for the platform's source of the choices offered by a combo-box config field.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

public interface ValueProvider extends Serializable {
    List<?> getValue();

    boolean isSortable();
}
