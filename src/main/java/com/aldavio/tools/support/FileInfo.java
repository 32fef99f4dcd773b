/*
 * A serializable JavaBean that copies a file's path, display name, kind, size and modification
 * time when built from a File, and otherwise is filled through its setters.
 */
package com.aldavio.tools.support;

import java.io.File;
import java.io.Serializable;

/**
 * A file as shown in the remote file tree: a JavaBean, so that a tree of them survives XMLEncoder/XMLDecoder.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String absolutePath;
    private String name;
    private boolean directory;
    private long length;
    private long lastModified;

    /**
     * XMLDecoder needs this public no-argument constructor plus the getter and setter pairs below
     * to rebuild an instance.
     */
    public FileInfo() {
    }

    public FileInfo(File file) {
        absolutePath = file.getAbsolutePath();
        // A root such as "/" has an empty name, so the absolute path is used as its display name.
        name = file.getName().length() == 0 ? absolutePath : file.getName();
        directory = file.isDirectory();
        length = file.length();
        lastModified = file.lastModified();
    }

    public String getAbsolutePath() { return absolutePath; }
    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isDirectory() { return directory; }
    public void setDirectory(boolean directory) { this.directory = directory; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    @Override
    public String toString() {
        // Returns the display name, which is the absolute path for roots.
        return name;
    }
}
