/*
 * Writes an audit log line for each request or response message seen by the client side processor.
 * start registers the service as an object listener and stop removes it. handleObject passes only
 * Message objects to log. log builds one sentence per message and writes it through
 * LogUtils.logAudit: requests flag admin-override data and add their description, responses give
 * success or a shortened failure reason, and other messages give only their description.
 */
package com.aldavio.tools.support;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.utils.ObjectListener;
import com.aldavio.library.util.AbstractService;
import com.aldavio.util.comm.requestresponse.Message;
import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestResponse;

/**
 * This class/utility records audit log entries for the request/response messages
 * seen by the client side processor.
 *
 */
public class SupportToolsLoggingService extends AbstractService implements ObjectListener {

    private static final String CLASS_NAME = SupportToolsLoggingService.class.getSimpleName();

    private static final String SERVICE_NAME = StartupServiceConstants.Service.SUPPORTTOOLSLOGGINGSERVICE;

    @Override
    public void handleObject(Object object) {
        // Objects that are not Message instances are ignored silently.
        if (object instanceof Message) {
            final Message message = (Message) object;
            log(message);
        }

    }

    /**
     * Request text is built piece by piece. With admin data the line reads "Initiating new
     * request. with admin overriding permissions. Details: <description>"; without it, "Initiating
     * new request.. Details: <description>".
     */
    private void log(Message msgObject) {
        StringBuilder buffer = new StringBuilder();
        if (msgObject instanceof Request) {
            Request request = (Request) msgObject;
            buffer.append("Initiating new request.");
            Object requestData = request.getRequestData();
            if (requestData instanceof AdminRequestObject) {
                buffer.append(" with admin overriding permissions");
            }

            buffer.append(". Details: ");
            buffer.append(request.getDescription());
        } else if (msgObject instanceof RequestResponse) {
            RequestResponse response = (RequestResponse) msgObject;
            String status = "";
            if (response.isSuccess()) {
                status = "Request completed successfully.";
            } else {
                String reason = response.getFailureReason();
                // A failure reason containing one of these known phrases is cut down to just that
                // phrase, so a long wrapped timeout message logs only "Request timed out.". The
                // refused phrase is checked first.
                if (reason.contains("Remote user refused!")) {
                    reason = "Remote user refused!";
                } else if (reason.contains("Request timed out.")) {
                    reason = "Request timed out.";
                }
                status = "Unable to complete request. Details: " + reason;
            }

            buffer.append("Received new response. " + status);
        } else {
            buffer.append(msgObject.getDescription());
        }

        LogUtils.logAudit(CLASS_NAME, "log", buffer.toString());
    }

    public SupportToolsLoggingService() {
        super(SERVICE_NAME, "Support Tools Logging Service", "Automatic");
    }

    @Override
    public void start() throws Exception {
        ClientSideProcessor.getInstance().addObjectListener(this);
    }

    @Override
    public void stop() throws Exception {
        ClientSideProcessor.getInstance().removeObjectListener(this);
    }
}
