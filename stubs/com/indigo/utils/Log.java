// Stand-in for the platform's static logger: writes level-tagged lines to standard error and to the process's log file.
package com.indigo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    public static final int DEBUG = 1, INFO = 2, NOTICE = 3, WARNING = 4, ERROR = 5;
    private static final String[] NAMES = {"", "DEBUG", "INFO", "NOTICE", "WARNING", "ERROR"};
    private static volatile int logLevel = DEBUG; // until a process's settings set one
    private static PrintStream logFile;

    public static void setLogLevel(int level) { logLevel = level; }

    /** Also writes the lines to the given file (appending), when a path is given. */
    public static synchronized void setLogFile(String path) throws IOException {
        if (path != null) {
            File file = new File(path);
            file.getAbsoluteFile().getParentFile().mkdirs();
            logFile = new PrintStream(new FileOutputStream(file, true), true);
        }
    }

    public static void debug(String cls, String method, String msg) { write(DEBUG, cls, method, msg, null); }
    public static void info(String cls, String method, String msg) { write(INFO, cls, method, msg, null); }
    public static void info(String cls, String method, Throwable t) { write(INFO, cls, method, "", t); }
    public static void notice(String cls, String method, String msg) { write(NOTICE, cls, method, msg, null); }
    public static void warning(String cls, String method, String msg) { write(WARNING, cls, method, msg, null); }
    public static void warning(String cls, String method, String msg, Throwable t) { write(WARNING, cls, method, msg, t); }
    public static void error(String cls, String method, String msg) { write(ERROR, cls, method, msg, null); }
    public static void error(String cls, String method, Throwable t) { write(ERROR, cls, method, "", t); }
    public static void error(String cls, String method, String msg, Throwable t) { write(ERROR, cls, method, msg, t); }
    public static void logException(int level, Throwable t) { write(level, "", "", "", t); }
    public static void logException(int level, String msg, Throwable t) { write(level, "", "", msg, t); }

    private static void write(int level, String cls, String method, String msg, Throwable t) {
        if (level < logLevel) {
            return;
        }
        StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .append(' ').append(NAMES[Math.max(0, Math.min(level, ERROR))]).append(" [").append(Thread.currentThread().getName())
                .append("] ").append(cls).append('.').append(method).append(": ").append(msg);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            line.append(System.lineSeparator()).append(trace);
        }
        System.err.println(line);
        synchronized (Log.class) {
            if (logFile != null) {
                logFile.println(line);
            }
        }
    }
}
