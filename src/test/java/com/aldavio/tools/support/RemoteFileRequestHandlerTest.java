package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestManager;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteFileRequestHandlerTest {

    @TempDir
    static File root;

    @BeforeAll
    static void startPlatform() throws Exception {
        PropertyFile.getInstance().setProperty("Root", root.getAbsolutePath());
        TestPlatform.start();
    }

    @AfterAll
    static void dropRoot() {
        PropertyFile.getInstance().setProperty("Root", null);
    }

    @Test
    void adminOverrideListsTheUsersFilesWithoutAsking() throws Exception {
        File logs = new File(root, "logs");
        logs.mkdirs();
        Files.write(new File(logs, "client.log").toPath(), "line".getBytes());
        Files.write(new File(root, "outside.txt").toPath(), "x".getBytes());
        PropertyFile.getInstance().setProperty("REQUEST_MANAGER_HANDLERS_LISTENERS", RemoteFileRequestHandler.class.getName());
        RequestManager.getInstance().start();
        for (int i = 0; i < 100 && !RequestManager.getHandlersListenersInfo().contains(TestPlatform.USER + "Get_File_List"); i++) {
            Thread.sleep(50);
        }

        Object result = RequestManager.getInstance().executeRequest(new Request("admin", TestPlatform.USER, "Get_File_List",
                new AdminRequestObject(true, new String[] {"logs", "../elsewhere"})), 10000);

        DefaultMutableTreeNode tree = (DefaultMutableTreeNode) SupportUtilities.deserialize(new ByteArrayInputStream((byte[]) result));
        List<String> names = new ArrayList<String>();
        for (Enumeration<?> nodes = tree.depthFirstEnumeration(); nodes.hasMoreElements();) {
            Object file = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            names.add(file instanceof FileInfo ? ((FileInfo) file).getName() : String.valueOf(file));
        }
        assertTrue(names.contains("logs") && names.contains("client.log"), names.toString());
        assertTrue(!names.contains("outside.txt"), names.toString());
    }
}
