// Replacement for JIDE's com.jidesoft.combobox.DefaultDateModel: the date format a DateComboBox shows and parses.
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.util.Locale;

public class DefaultDateModel {
    public DateFormat getDateFormat(Locale locale) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        format.setLenient(false);
        return format;
    }
}
