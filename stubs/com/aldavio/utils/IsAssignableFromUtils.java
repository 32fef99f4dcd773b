// Stand-in for the platform's classpath scanner: reads the class-file headers of every class on the classpath
// (folders, jars and the jars their manifests name) and finds the public concrete classes that extend or implement a type.
package com.aldavio.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class IsAssignableFromUtils {
    private static final int ACC_PUBLIC = 0x0001, ACC_INTERFACE = 0x0200, ACC_ABSTRACT = 0x0400;
    private static final IsAssignableFromUtils INSTANCE = new IsAssignableFromUtils();
    /** Internal class name -> {super class, interfaces...}; the public concrete ones are listed in {@link #concrete}. */
    private Map<String, String[]> supers;
    private Set<String> concrete;

    public static IsAssignableFromUtils getInstance() { return INSTANCE; }

    public synchronized Collection<ClassInfo> getSubclassInfo(String qualifiedClassName) {
        if (supers == null) {
            supers = new HashMap<String, String[]>();
            concrete = new LinkedHashSet<String>();
            Set<String> done = new LinkedHashSet<String>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                scan(new File(entry).getAbsoluteFile(), done);
            }
        }
        String target = qualifiedClassName.replace('.', '/');
        List<ClassInfo> found = new ArrayList<ClassInfo>();
        for (String name : concrete) {
            if (!name.equals(target) && extendsType(name, target)) {
                found.add(new ClassInfo(name.replace('/', '.')));
            }
        }
        return found;
    }

    private boolean extendsType(String name, String target) {
        String[] parents = supers.get(name);
        if (parents == null) {
            return false;
        }
        for (String parent : parents) {
            if (parent != null && (parent.equals(target) || extendsType(parent, target))) {
                return true;
            }
        }
        return false;
    }

    private void scan(File entry, Set<String> done) {
        if (!entry.exists() || !done.add(entry.getPath())) {
            return;
        }
        try {
            if (entry.isDirectory()) {
                try (Stream<Path> files = Files.walk(entry.toPath())) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in);
                        }
                    }
                }
                return;
            }
            try (JarFile jar = new JarFile(entry)) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    JarEntry classFile = e.nextElement();
                    if (classFile.getName().endsWith(".class") && !classFile.getName().startsWith("META-INF/")) {
                        try (InputStream in = jar.getInputStream(classFile)) {
                            read(in);
                        }
                    }
                }
                String classPath = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (classPath != null) {
                    for (String path : classPath.trim().split("\\s+")) {
                        scan(path.startsWith("file:") ? new File(java.net.URI.create(path)) : new File(entry.getParentFile(), path), done);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // an unreadable classpath entry holds no classes for the scan
        }
    }

    /** Reads the constant pool and the class header of one class file. */
    private void read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        if (in.readInt() != 0xCAFEBABE) {
            return;
        }
        in.readInt();
        int count = in.readUnsignedShort();
        String[] utf = new String[count];
        int[] classNames = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: utf[i] = in.readUTF(); break;
                case 7: classNames[i] = in.readUnsignedShort(); break;
                case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                case 5: case 6: in.readLong(); i++; break;
                default: in.readInt(); break;
            }
        }
        int access = in.readUnsignedShort();
        String name = utf[classNames[in.readUnsignedShort()]];
        int superIndex = in.readUnsignedShort();
        String[] parents = new String[1 + in.readUnsignedShort()];
        parents[0] = superIndex == 0 ? null : utf[classNames[superIndex]];
        for (int i = 1; i < parents.length; i++) {
            parents[i] = utf[classNames[in.readUnsignedShort()]];
        }
        supers.put(name, parents);
        if ((access & (ACC_PUBLIC | ACC_INTERFACE | ACC_ABSTRACT)) == ACC_PUBLIC) {
            concrete.add(name);
        }
    }
}
