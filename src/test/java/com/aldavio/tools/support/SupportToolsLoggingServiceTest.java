package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestResponse;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SupportToolsLoggingServiceTest {

    @Test
    void requestsAndResponsesGetAnAuditLine() {
        SupportToolsLoggingService service = new SupportToolsLoggingService();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            service.handleObject(new Request("admin", "u2", "Get_File_List", new AdminRequestObject(true, new String[] {"logs"})));
            service.handleObject(new RequestResponse("id1", false, null, "Unable to complete request.Remote user refused!", null));
            service.handleObject("not a message");
        } finally {
            System.setErr(stderr);
        }
        String text = log.toString();
        assertTrue(text.contains("AUDIT: Initiating new request. with admin overriding permissions. Details: "), text);
        assertTrue(text.contains("AUDIT: Received new response. Unable to complete request. Details: Remote user refused!"), text);
        assertTrue(text.split("AUDIT: ").length == 3, text);
    }
}
