// Stand-in for the platform's description of a class found by the classpath scan.
package com.aldavio.utils;

public class ClassInfo {
    private final String qualifiedClassName;

    public ClassInfo(String qualifiedClassName) { this.qualifiedClassName = qualifiedClassName; }

    public String getQualifiedClassName() { return qualifiedClassName; }

    /** The simple name: the part after the last '.' or '$'. */
    public String getNameToDisplay() { return qualifiedClassName.substring(Math.max(qualifiedClassName.lastIndexOf('.'), qualifiedClassName.lastIndexOf('$')) + 1); }

    @Override
    public String toString() { return qualifiedClassName; }
}
