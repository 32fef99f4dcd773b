// Stand-in for the platform's factory of display number formats.
package com.indigo.utils.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatFactory {
    /** Whole quantities with grouping, e.g. 1,234,567. */
    public static NumberFormat createQuantityFormat() { return new DecimalFormat("#,##0"); }
}
