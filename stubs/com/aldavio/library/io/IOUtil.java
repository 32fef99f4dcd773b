// Stand-in for the platform's file helpers: objects kept as Java-beans XML files.
package com.aldavio.library.io;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {
    public static Object readObjectFromXmlFile(String path) throws Exception {
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(path)))) {
            return decoder.readObject();
        }
    }

    /** With overwrite false an existing file is left alone and an IOException is thrown. */
    public static void writeObjectToXmlFile(String path, Object object, boolean overwrite) throws Exception {
        if (!overwrite && new File(path).exists()) {
            throw new IOException("File exists: " + path);
        }
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(path)))) {
            encoder.writeObject(object);
        }
    }
}
