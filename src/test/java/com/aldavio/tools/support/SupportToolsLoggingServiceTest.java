/*
 * Checks that the logging service audits each Request and RequestResponse to standard error and
 * ignores other objects; a failed response's message is split after its first sentence into reason
 * and details.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestResponse;
import com.indigo.main.TestPlatform;
import org.junit.jupiter.api.Test;

class SupportToolsLoggingServiceTest {

    @Test
    void requestsAndResponsesGetAnAuditLine() throws Exception {
        SupportToolsLoggingService service = new SupportToolsLoggingService();
        String text = TestPlatform.stderrOf(() -> {
            service.handleObject(new Request("admin", "u2", "Get_File_List", new AdminRequestObject(true, new String[] {"logs"})));
            service.handleObject(new RequestResponse("id1", false, null, "Unable to complete request.Remote user refused!", null));
            service.handleObject("not a message");
        });
        assertTrue(text.contains("AUDIT: Initiating new request. with admin overriding permissions. Details: "), text);
        assertTrue(text.contains("AUDIT: Received new response. Unable to complete request. Details: Remote user refused!"), text);
        // Two markers give three pieces, the first being the empty text before the first marker,
        // so the plain string added no line.
        assertTrue(text.split("AUDIT: ").length == 3, text);
    }
}
