/*
 * Tests RemoteFileRequestHandler through RequestManager, with "admin" acting toward
 * TestPlatform.USER and the "Root" property pointing at a JUnit temp folder. A file list comes
 * back as a serialized DefaultMutableTreeNode tree, which listWithOverride flattens depth first.
 * An upload sends a set holding one absolute path. The checks are that an admin override lists
 * only the named folders and keeps same-named folders under their own parents. An upload must time
 * out without the user's consent, and with consent a path outside the root yields no files.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestManager;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteFileRequestHandlerTest {

    /**
     * Static, so one folder serves the whole class. Files written by one test stay visible to the
     * others.
     */
    @TempDir
    static File root;

    @BeforeAll
    static void startPlatform() throws Exception {
        PropertyFile.getInstance().setProperty("Root", root.getAbsolutePath());
        PropertyFile.getInstance().setProperty("REQUEST_HANDLER_DEFAULT_TIMEOUT_MILLIS", "1000");
        TestPlatform.start();
        // Set after TestPlatform.start, and RequestManager.start follows, so the handler list
        // named here is in place when the manager starts.
        PropertyFile.getInstance().setProperty("REQUEST_MANAGER_HANDLERS_LISTENERS", RemoteFileRequestHandler.class.getName());
        RequestManager.getInstance().start();
        // Waits up to five seconds until the listener info names the user joined to
        // "Upload_Selected_Files", which shows the handler has registered.
        for (int i = 0; i < 100 && !RequestManager.getHandlersListenersInfo().contains(TestPlatform.USER + "Upload_Selected_Files"); i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void dropRoot() {
        // Clears Root so later test classes do not inherit the temp folder.
        PropertyFile.getInstance().setProperty("Root", null);
    }

    @Test
    void adminOverrideListsTheUsersFilesWithoutAsking() throws Exception {
        File logs = new File(root, "logs");
        logs.mkdirs();
        Files.write(new File(logs, "client.log").toPath(), "line".getBytes());
        Files.write(new File(root, "outside.txt").toPath(), "x".getBytes());

        List<String> names = new ArrayList<String>();
        // "../elsewhere" climbs out of the root. outside.txt sits in the root but not in a named
        // folder, so it must not appear. File nodes hold FileInfo and other nodes are turned into
        // text.
        for (DefaultMutableTreeNode node : listWithOverride("logs", "../elsewhere")) {
            Object file = node.getUserObject();
            names.add(file instanceof FileInfo ? ((FileInfo) file).getName() : String.valueOf(file));
        }
        assertTrue(names.contains("logs") && names.contains("client.log"), names.toString());
        assertTrue(!names.contains("outside.txt"), names.toString());
    }

    @Test
    void sameNamedFoldersUnderDifferentParentsKeepTheirOwnParents() throws Exception {
        new File(root, "p/logs/a").mkdirs();
        new File(root, "q/logs/b").mkdirs();
        List<String> paths = new ArrayList<String>();
        for (DefaultMutableTreeNode node : listWithOverride("p/logs/a", "q/logs/b")) {
            // Level 0 is the tree root, 1 "p" or "q", 2 "logs", 3 "a" or "b". Joining each level-3
            // node's grandparent to its name gives "p/a" and "q/b" only if each logs folder kept
            // its own parent.
            if (node.getLevel() == 3) {
                paths.add(((DefaultMutableTreeNode) node.getParent().getParent()).getUserObject() + "/" + ((FileInfo) node.getUserObject()).getName());
            }
        }
        assertTrue(paths.contains("p/a") && paths.contains("q/b"), paths.toString());
    }

    @Test
    void uploadNeedsTheUsersConsentAndKeepsInsideTheRoot() throws Exception {
        File inside = new File(root, "upload.log");
        Files.write(inside.toPath(), "line".getBytes());
        // No consent has been stored yet, so the request must fail with a message containing
        // "timed out".
        assertTrue(assertThrows(Exception.class, () -> upload(inside)).getMessage().contains("timed out"), "no consent was given");

        // Consent is kept in preferences loaded and saved through the dialog panel. After it is
        // allowed, a temp file from the system temp folder lies outside the root and must give a
        // failed result with "No files found".
        LogsExtractionToolPreferences prefs = FilesExtractorDialog.ZipAndUploadFilesPanel.loadPreferences();
        prefs.setAllowRemoteZipAndUpload(true);
        FilesExtractorDialog.ZipAndUploadFilesPanel.savePreferences(prefs);
        File outside = File.createTempFile("outside", ".log");
        try {
            SupportUtilities.ZipAndUploadResult result = (SupportUtilities.ZipAndUploadResult) upload(outside);
            assertFalse(result.isSuccess());
            assertTrue(result.getStatusMessage().contains("No files found"), result.getStatusMessage());
        } finally {
            outside.delete();
        }
    }

    private static List<DefaultMutableTreeNode> listWithOverride(String... dirs) throws Exception {
        // The true flag is the admin override that the test names say skips asking the user. The
        // answer must come within 10 seconds.
        Object result = RequestManager.getInstance().executeRequest(new Request("admin", TestPlatform.USER, "Get_File_List",
                new AdminRequestObject(true, dirs)), 10000);
        // The answer is the byte array of a serialized tree.
        DefaultMutableTreeNode tree = (DefaultMutableTreeNode) SupportUtilities.deserialize(new ByteArrayInputStream((byte[]) result));
        List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
        for (Enumeration<?> all = tree.depthFirstEnumeration(); all.hasMoreElements();) {
            nodes.add((DefaultMutableTreeNode) all.nextElement());
        }
        return nodes;
    }

    private static Object upload(File file) throws Exception {
        // The request carries a mutable HashSet holding the one absolute path, with a 20 second
        // timeout.
        return RequestManager.getInstance().executeRequest(new Request("admin", TestPlatform.USER, "Upload_Selected_Files",
                new HashSet<String>(Collections.singleton(file.getAbsolutePath()))), 20000);
    }
}
