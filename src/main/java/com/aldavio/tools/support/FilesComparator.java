/*
 * Holds the order enum and a serializable comparator that sorts files by modification time in
 * either direction.
 */
package com.aldavio.tools.support;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparators of files.
 */
public class FilesComparator {

    public enum Order {
        ASCENDING, DESCENDING
    }

    /**
     * Orders files by their last-modified time.
     */
    public static class LastModifiedComparator implements Comparator<File>, Serializable {

        private static final long serialVersionUID = 1L;

        private final Order order;

        public LastModifiedComparator(Order order) {
            this.order = order;
        }

        public int compare(File first, File second) {
            // Long.compare avoids the overflow that subtracting two times could cause. A file that
            // does not exist reports 0, so it sorts first in ASCENDING order. Negating is safe
            // because the result is -1, 0 or 1.
            int result = Long.compare(first.lastModified(), second.lastModified());
            return order == Order.DESCENDING ? -result : result;
        }
    }
}
