// Stand-in for the platform's per-user object store: one serialized file per user, type and name under the data folder.
package com.indigo.utils.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ConfigUtilFactory {
    private static final ConfigUtilFactory INSTANCE = new ConfigUtilFactory();

    public static ConfigUtilFactory getInstance() { return INSTANCE; }

    /** Returns null when nothing is stored for the user, type and name. */
    public synchronized Object loadObject(String userId, String type, String name) throws Exception {
        File file = file(userId, type, name);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public synchronized void saveObject(String userId, String type, String name, Object object) throws Exception {
        File file = file(userId, type, name);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }

    private static File file(String userId, String type, String name) {
        File dir = new File(PropertyFile.getInstance().getDataDir(), "userobjects");
        for (String part : new String[] {userId, type}) {
            dir = new File(dir, URLEncoder.encode(String.valueOf(part), StandardCharsets.UTF_8));
        }
        return new File(dir, URLEncoder.encode(name, StandardCharsets.UTF_8) + ".ser");
    }
}
