/*
 * Starts the web app from src/main/webapp on an embedded Jetty server before each test and drives
 * the support-tools servlet at "/stfc" through SupportUtilities. Root, the upload folder and the
 * upload URI all point into a temp folder. Uploads must land in UPLOADED_FILES_DIR under their own
 * name. A downloadFiles request answers 200 with a zip body and a "status" header. The header
 * starts with success, partial_success or failure and names each path that failed. After each
 * test, the properties are cleared, the run's Root is restored and the server stops.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.tools.support.SupportUtilities.ZipAndUploadResult;
import com.indigo.main.WebServer;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SupportToolsFrontControllerServletTest {
    @TempDir
    File dir;

    private Server server;
    private File root;
    /**
     * The Root value in force before the test, put back in stopWebApp.
     */
    private String runRoot;

    @BeforeEach
    void startWebApp() throws Exception {
        PropertyFile settings = PropertyFile.getInstance();
        root = new File(dir, "root");
        runRoot = settings.getProperty("Root");
        settings.setProperty("Root", root.getAbsolutePath());
        // Set only after Root has been replaced, so getRootDir is read with the test's Root in
        // place.
        System.setProperty("jboss.root.dir", settings.getRootDir());
        settings.setProperty("UPLOADED_FILES_DIR", new File(dir, "uploads").getAbsolutePath());
        // Port 0 lets the server pick a free port, which is then read from its first connector.
        server = WebServer.start(0, "src/main/webapp", dir);
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        settings.setProperty("UPLOAD_FILES_URI", "https://127.0.0.1:" + port + WebServer.CONTEXT_PATH + "/stfc");
    }

    @AfterEach
    void stopWebApp() throws Exception {
        PropertyFile.getInstance().setProperty("UPLOAD_FILES_URI", null);
        PropertyFile.getInstance().setProperty("UPLOADED_FILES_DIR", null);
        PropertyFile.getInstance().setProperty("Root", runRoot);
        server.stop();
    }

    @Test
    void uploadedFileIsStoredAndServerFolderComesBackZippedWithItsStatus() throws Exception {
        File logs = new File(root, "logs");
        logs.mkdirs();
        File log = new File(logs, "pwlogs_u1.zip");
        Files.write(log.toPath(), "client log".getBytes());

        // The upload goes to UPLOAD_FILES_URI. The stored copy must match the original byte for
        // byte.
        ZipAndUploadResult upload = SupportUtilities.uploadFile(log.getAbsolutePath());
        assertTrue(upload.isSuccess(), upload.getStatusMessage());
        File stored = new File(dir, "uploads/" + log.getName());
        assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(stored.toPath()));

        // This folder is never created. With one good and one missing folder, the status is
        // partial_success and names the missing path with " : No directory".
        String missing = new File(root, "missing").getAbsolutePath();
        GetMethod get = download(logs.getAbsolutePath() + "," + missing);
        String status = get.getResponseHeader("status").getValue();
        assertTrue(status.startsWith("partial_success; ") && status.contains(missing + " : No directory"), status);
        // The first zip entry must be the uploaded log, taken from the good folder.
        try (ZipInputStream zip = new ZipInputStream(get.getResponseBodyAsStream())) {
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry.getName().endsWith(log.getName()), entry.getName());
        }
        get.releaseConnection();
    }

    @Test
    void foldersAreReadInsideTheRootFolderOnly() throws Exception {
        File serverLogs = new File(root, "data/logs/server");
        serverLogs.mkdirs();
        Files.write(new File(serverLogs, "server.log").toPath(), "server log".getBytes());
        File other = new File(dir, "other");
        other.mkdirs();
        Files.write(new File(other, "other.log").toPath(), "other log".getBytes());

        // A relative name succeeds, so it is read inside Root.
        GetMethod get = download("data/logs/server");
        assertTrue(get.getResponseHeader("status").getValue().startsWith("success; "));
        get.releaseConnection();
        // An absolute folder outside Root fails with its path in the status, and the zip has no
        // entries.
        get = download(other.getAbsolutePath());
        assertTrue(get.getResponseHeader("status").getValue().startsWith("failure; " + other.getAbsolutePath()));
        try (ZipInputStream zip = new ZipInputStream(get.getResponseBodyAsStream())) {
            assertEquals(null, zip.getNextEntry());
        }
        get.releaseConnection();
    }

    @Test
    void aFileOfASubfolderThatCannotBeZippedIsReported() throws Exception {
        File sub = new File(root, "logs/sub");
        sub.mkdirs();
        File log = new File(sub, "sub.log");
        Files.write(log.toPath(), "sub log".getBytes());

        // the file comes once with its folder and once by its own name: its second entry fails
        GetMethod get = download(new File(root, "logs").getAbsolutePath() + "," + log.getAbsolutePath());
        String status = get.getResponseHeader("status").getValue();
        // The failing entry is reported by its subfolder path followed by " : Exception".
        assertTrue(status.startsWith("partial_success; ") && status.contains(sub.getAbsolutePath() + " : Exception"), status);
        get.releaseConnection();
    }

    @Test
    void downloadSpeedIsMeasuredOnTheSentData() {
        // Only a positive speed is required here.
        assertTrue(SupportUtilities.getDownloadSpeedInKbps(400) > 0);
    }

    /**
     * Sends a GET to the upload URI with action downloadFiles and a comma-separated fileNames
     * list. The status code is 200 even for a failure status, since outcomes travel in the
     * "status" header. Callers release the connection after reading.
     */
    private static GetMethod download(String fileNames) throws Exception {
        GetMethod get = new GetMethod(SupportUtilities.getFileUploadURI());
        get.setQueryString(new NameValuePair[] {new NameValuePair("action", "downloadFiles"),
            new NameValuePair("fileNames", fileNames), new NameValuePair("MaximumDownloadSize", "0")});
        assertEquals(200, SupportUtilities.executeHttpMethod(get));
        return get;
    }
}
