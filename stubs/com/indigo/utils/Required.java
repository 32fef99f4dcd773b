// Stand-in for the platform's marker of whether a setting must be present.
package com.indigo.utils;

public enum Required {
    IGNORE, REQUIRED
}
