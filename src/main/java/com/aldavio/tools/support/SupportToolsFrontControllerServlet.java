/*
 * Serves support-tool requests over HTTP. A GET request's "action" parameter selects one of five
 * jobs: sending filler data, deleting old uploads, reloading the property file, forwarding to a
 * system-info page, or zipping files under the server root for download. A POST request accepts a
 * multipart upload and writes its files into the upload directory. init must run first: it hashes
 * the AS_Password system property, loads properties, starts the registered app services and, after
 * validateRequiredProperties has set uploadedFilesDir and the keep-days count, schedules a daily
 * cleanup. Those two fields are shared by the request handlers and the cleanup task, and destroy
 * stops that task's executor.
 */
package com.aldavio.tools.support;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.indigo.web.service.AppServiceRegistry;
import com.indigo.web.servlet.config.AbstractConfigServlet;
import com.indigo.web.servlet.config.LoginServlet;
import com.aldavio.clientstartup.AldavioPasswordService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

/**
 * Outcomes are reported to the caller through a "status" response header plus a text or zip body;
 * the header constants below are the values it can take.
 */
public class SupportToolsFrontControllerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public static final String ACTION_NAME_DISPLAY_SYSTEM_INFO = "displaysysteminfo";

    public static final String ACTION_NAME_SEND_DATA = "senddata";

    public static final String ACTION_NAME_RELOAD_PROPERTY_FILE = "reloadpropertyfile";

    public static final String ACTION_NAME_DELETE_UPLOADED_FILES = "deleteuploadedfiles";

    public static final String ACTION_NAME_DOWNLOAD_FILES = "downloadFiles";

    public static final String PARAMETER_NAME_FILE_NAMES = "fileNames";

    public static final String PARAMETER_NAME_START_DATE = "startDate";

    public static final String PARAMETER_NAME_END_DATE = "endDate";

    public static final String PARAMETER_NAME_MAX_DOWNLOAD_SIZE = "MaximumDownloadSize";

    public static final String PARAMETER_NAME_ACTION = "action";

    public static final String RESPONSE_HEADER_STATUS = "status";

    public static final String RESPONSE_HEADER_STATUS_FAILURE = "failure";

    public static final String RESPONSE_HEADER_STATUS_SUCCESS = "success";

    public static final String RESPONSE_HEADER_STATUS_PARTIAL_SUCCESS = "partial_success";

    /**
     * Start and end dates for a download must match this month/day/year, 24-hour pattern, where kk
     * counts hours 1 to 24; a value that does not parse is treated as no bound (null).
     */
    public static final String DATE_FORMAT_PATTERN = "MM/dd/yyyy, kk:mm";

    private static final String NEW_LINE = "\r\n";

    /**
     * Seconds, so 5 * 60 = 300 s: the first cleanup runs five minutes after init.
     */
    private static final int OLD_UPLOADED_FILES_CLEANUP_TASK_INITIAL_DELAY = 5 * 60;

    /**
     * Seconds, so 24 * 60 * 60 = 86400 s: cleanup repeats once a day.
     */
    private static final long OLD_UPLOADED_FILES_CLEANUP_TASK_INTERVAL = 24 * 60 * 60;

    private static final String UPLOADED_FILES_DIR_PROPERTY_NAME = "UPLOADED_FILES_DIR";

    private static final String UPLOADED_FILES_KEEP_DAYS_PROPERTY_NAME = "UPLOADED_FILES_KEEP_DAYS";

    /**
     * Used when UPLOADED_FILES_KEEP_DAYS is absent from the property file.
     */
    private static final int DEFAULT_UPLOADED_FILES_KEEP_DAYS = 10;

    private static final String CLASS_NAME = SupportToolsFrontControllerServlet.class.getSimpleName();

    /**
     * Stays null until validateRequiredProperties runs in init; doPost, deleteuploadedfiles and
     * the cleanup task all read it.
     */
    private String uploadedFilesDir = null;

    /**
     * Overwritten in init from the property file, and read afresh by the cleanup task on every
     * run.
     */
    private int daysToKeepUploadedFiles = 7;

    /**
     * A single thread, so two cleanup runs never overlap; transient keeps it out of the servlet's
     * serialized form.
     */
    private transient ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void init() throws ServletException {
        log(SupportUtilities.getSupportToolsVersionInfo());
        // The credentials come from system properties with fallbacks when they are unset.
        String userID = System.getProperty("AS_User", "appserver");
        String password = System.getProperty("AS_Password", "password");
        // The stored password is replaced by its hash, so the later loadPropertyFile() call, which
        // rereads AS_Password, passes the hashed form.
        String newPassword = handlePasswordEncryption(userID, password);
        if (!password.equals(newPassword)) {
            System.setProperty("AS_Password", newPassword);
        }
        // Properties must load before the log level is read from them and before
        // validateRequiredProperties reads the upload settings.
        loadPropertyFile();
        Log.setLogLevel(PropertyFile.getInstance().getLogLevel(Log.NOTICE));
        // start all the services
        AppServiceRegistry.getInstance(getServletContext()).start();
        // The app services above are started whatever this returns; only the cleanup schedule
        // depends on it.
        if (validateRequiredProperties()) {
            scheduleOldUploadedFilesCleanupTask();
        } else {
            Log.error(CLASS_NAME, "init", "Please look at the above errors and resolve for this to work properly");
        }

    }

    /**
     * Builds a throwaway AldavioPasswordService, then hashes the user ID and password joined as
     * one string. For example, "appserver" and "password" hash "appserverpassword". Any failure
     * becomes a ServletException, which aborts init or the current request.
     */
    private String handlePasswordEncryption(String userID, String oldPassword) throws ServletException {
        try {
            new AldavioPasswordService();
            return AldavioPasswordService.hashAndHex(userID + oldPassword);
        } catch (Exception e) {
            Log.error(CLASS_NAME, "init", "Error in password encryption.");
            throw new ServletException("Error in password encryption.");
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Every action except downloadFiles requires a logged-in user. That test is
        // case-sensitive, while the dispatch below ignores case, so "DOWNLOADFILES" still requires
        // login but then reaches the download branch.
        boolean needsAuthentication = true;
        String action = req.getParameter(PARAMETER_NAME_ACTION);
        if (action != null && action.length() > 0) {
            log("received parameter: action=" + action);
            // Check user authentication on all requests except download of files.
            if (ACTION_NAME_DOWNLOAD_FILES.equals(action)) {
                needsAuthentication = false;
            }
            
            // Check user authentication on the received request
            if (needsAuthentication && !AbstractConfigServlet.validateUser(req, "aldavio"))
            {
                // When the redirect itself throws, the caller gets a failure status and an error
                // page instead. Either way the request ends here.
                try
                {
                    LoginServlet.redirectToLogin(req, resp);
                }
                catch (Throwable t)
                {
                    log("Exception validating user : " + t.getMessage());
                    Log.logException(Log.ERROR, t);
                    resp.setHeader(RESPONSE_HEADER_STATUS, RESPONSE_HEADER_STATUS_FAILURE);
                    LoginServlet.createErrorHTML(t, resp.getWriter());
                }
                return;
            }

            if (ACTION_NAME_SEND_DATA.equalsIgnoreCase(action)) {
                // Invoke above servlet with URL
                // http://<servername>:8198/SupportTools/SupportToolsFrontControllerServlet?action=senddata&&sizeInKB=100

                // Check if the request has sizeInKB parameter
                if (req.getParameter("sizeInKB") != null) {
                    // read the parameter and send the data
                    int dataSizeInKB = Integer.parseInt(req.getParameter("sizeInKB"));
                    log("sizeInKB = " + dataSizeInKB);
                    log("about to write the data");
                    SupportUtilities.fillInJunkData(resp.getOutputStream(), dataSizeInKB);
                    log(dataSizeInKB + " KB data sent");
                }
            } else if (ACTION_NAME_DELETE_UPLOADED_FILES.equalsIgnoreCase(action)) {
                // Invoke above servlet with URL
                // http://<servername>:8198/SupportTools/SupportToolsFrontControllerServlet?action=deleteuploadedfiles&&keepdays=5
                if (req.getParameter("keepdays") != null) {
                    // With keepdays=5, files in uploadedFilesDir older than this moment five days
                    // ago are deleted.
                    int keepDays = Integer.parseInt(req.getParameter("keepdays"));
                    log("keepdays param valeu = " + keepDays);
                    Date cutOfTime = getPastTime(keepDays);
                    SupportUtilities.deleteOlderFiles(uploadedFilesDir, cutOfTime);
                } else {
                    log("keepdays param not sent. Ignoring the request");
                }
            } else if (ACTION_NAME_RELOAD_PROPERTY_FILE.equalsIgnoreCase(action)) {
                String userId = req.getParameter("userid");
                String password = req.getParameter("password");
                // The request password is hashed with its user ID, as init hashes AS_Password, so
                // the property loader always receives the hashed form.
                password = handlePasswordEncryption(userId, password);
                // When userid is missing or empty, the system-property credentials reload the
                // default property file instead.
                if (userId != null && password != null && userId.length() > 0 && password.length() > 0) {
                    loadPropertyFile(userId, password);
                } else {
                    // reload system default property file
                    loadPropertyFile();
                }
            } else if (ACTION_NAME_DISPLAY_SYSTEM_INFO.equalsIgnoreCase(action)) {
                // The target page comes from the servlet's displaysysteminfopage init parameter.
                req.getRequestDispatcher(getInitParameter("displaysysteminfopage")).forward(req, resp);
            } else if (ACTION_NAME_DOWNLOAD_FILES.equalsIgnoreCase(action)) {
                String filePath = req.getParameter(PARAMETER_NAME_FILE_NAMES);
                String startDate = req.getParameter(PARAMETER_NAME_START_DATE);
                String endDate = req.getParameter(PARAMETER_NAME_END_DATE);
                String maxDownloadSize = req.getParameter(PARAMETER_NAME_MAX_DOWNLOAD_SIZE);
                
                log("Got request to download folder : " + filePath);

                // each path is read inside the server's root folder
                Path rootDir = Paths.get(PropertyFile.getInstance().getRootDir());
                // fileNames is a comma-separated list; defaultString turns a missing parameter
                // into "", which splits into one empty entry.
                String[] filePathsArr = StringUtils.defaultString(filePath).split(",");
                for (int i = 0; i < filePathsArr.length; i++) {
                    filePathsArr[i] = filePathsArr[i].trim();
                    if (filePathsArr[i].length() > 0) {
                        // Each entry is resolved against the root and normalized before the check.
                        // With root /srv/app, "../etc" becomes /srv/etc and fails it, so the
                        // request ends before anything is zipped. Path.startsWith compares whole
                        // name elements, so /srv/application is not inside /srv/app.
                        Path path = rootDir.resolve(filePathsArr[i]).normalize();
                        if (!path.startsWith(rootDir)) {
                            resp.setHeader(RESPONSE_HEADER_STATUS, RESPONSE_HEADER_STATUS_FAILURE + "; " + filePathsArr[i]
                                            + " : Path is outside the server's root folder");
                            sendResponse(resp, "Path is outside the server's root folder : " + filePathsArr[i]);
                            return;
                        }
                        // Accepted entries are replaced by their resolved path; empty entries stay
                        // "" in the array.
                        filePathsArr[i] = path.toString();
                    }
                }

                // SimpleDateFormat is not thread-safe, so each request builds its own.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
                Date start = null;
                try {
                    // A missing parameter makes parse throw as well, so the catch leaves start
                    // null.
                    start = dateFormat.parse(startDate);
                    log("got start date : " + start);
                } catch (Exception e) {
                    log("could not parse start date : " + startDate);
                }
                Date end = null;
                try {

                    end = dateFormat.parse(endDate);
                    log("got end date : " + end);
                } catch (Exception e) {
                    log("could not parse end date : " + endDate);
                }
                StringBuffer statusMessage = new StringBuffer();
                // zipFiles appends its own status text to statusMessage and returns null when
                // there is nothing to send.
                byte[] zipResult = SupportUtilities.zipFiles(filePathsArr, start, end, statusMessage);
                if (!StringUtils.isBlank(maxDownloadSize)) {
                    // The limit is in megabytes and 0 disables it; a non-numeric value throws
                    // NumberFormatException.
                    int max = Integer.parseInt(maxDownloadSize);
                    if (max != 0 && zipResult != null) {
                        Double streamLengthMB = zipResult.length / 1048576.0;
                        if (streamLengthMB > max) {
                            // number of files selected for download is crossing permissable limit - warn the user
                            double roundedValue = Math.ceil(streamLengthMB * 100) / 100;
                            statusMessage = new StringBuffer(RESPONSE_HEADER_STATUS_FAILURE);
                            statusMessage.append("; ").append(
                                            "Maximum Download Size exceeded. Download size : " + roundedValue + " MB.");
                        }
                    }
                }
                log("Setting response header for status message : " + statusMessage);
                // The header must be set before the body is written, since output commits the
                // headers. After a size failure the zip is still sent in the body.
                resp.setHeader(RESPONSE_HEADER_STATUS, statusMessage.toString());
                if (zipResult != null) {
                    resp.getOutputStream().write(zipResult);
                } else {
                    resp.getOutputStream().write(new String("No files to send").getBytes());
                }
                resp.getOutputStream().flush();
                resp.getOutputStream().close();
                log("Done servicing request to download folder : " + filePath);

            } else {
                resp.setHeader(RESPONSE_HEADER_STATUS, RESPONSE_HEADER_STATUS_FAILURE);
                String msg = "Server recieved unsupported request : " + action + ". Ignoring";
                log(msg);
                sendResponse(resp, msg);
            }

        } else {
            resp.setHeader(RESPONSE_HEADER_STATUS, RESPONSE_HEADER_STATUS_FAILURE);
            String msg = "GET request is not supported for this URI";
            sendResponse(resp, msg);
        }
    }

    /**
     * Parses the multipart request, only logging form fields and saving each file item. The
     * factory's repository is uploadedFilesDir, so large items are buffered there on disk. Any
     * exception becomes the reply text, and the reply always carries the elapsed time or the error
     * message.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String statusMessage;
        boolean isMultipart = ServletFileUpload.isMultipartContent(req);
        if (isMultipart) {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setRepository(new File(uploadedFilesDir));
            ServletFileUpload upload = new ServletFileUpload(factory);
            long start = System.nanoTime();
            try {
                List items = upload.parseRequest(req);
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    FileItem item = (FileItem) iter.next();
                    if (item.isFormField()) {
                        String name = item.getFieldName();
                        String value = item.getString();
                        log("FormField name=" + name + " value=" + value);
                    } else {
                        processUploadedFile(item);
                    }
                }
                // nanoTime difference over 1,000,000 gives milliseconds; for example,
                // 2,500,000,000 ns gives 2500.
                statusMessage = "Upload took (ms) " + (System.nanoTime() - start) / (1000 * 1000);
            } catch (Exception e) {
                Log.error("FileUploadServlet", "doPost", "Exception occurred", e);
                statusMessage = "Unable to process the request because of Exception " + e.getMessage();
            }

        } else {
            statusMessage = "No Multipart request received. Ignoring the requst";
        }
        log(statusMessage);
        sendResponse(resp, statusMessage);
    }

    @Override
    public void destroy() {
        super.destroy();
        // shutdownNow interrupts a running cleanup and cancels future runs.
        executorService.shutdownNow();
        log("shutdown of executorService complete");
    }

    /**
     * try-with-resources closes the writer after writing, so nothing can be added to the response
     * afterwards.
     */
    private void sendResponse(HttpServletResponse resp, String message) throws IOException {
        // send response indicating what we did
        try (PrintWriter writer = resp.getWriter()) {
            writer.write(message);
            writer.flush();
        }
    }

    /**
     * After init, AS_Password holds the hashed value, so this reloads with the hashed password.
     */
    private boolean loadPropertyFile() {
        return loadPropertyFile(System.getProperty("AS_User", "appserver"),
                        System.getProperty("AS_Password", "password"));
    }

    private boolean loadPropertyFile(String userId, String password) {
        log("Trying to load the Properties for user " + userId);
        boolean success = SupportUtilities.initializePropertiesFile(userId, password);

        if (!success) {
            Log.error(CLASS_NAME, "loadPropertyFile", "Unable to Initialise the properties");
        }
        return success;
    }

    /**
     * Subtracts whole calendar days from the current time, rolling over month and year boundaries.
     * For example, daysBefore 10 gives the same clock time ten days ago, and a negative value
     * gives a time in the future.
     */
    private Date getPastTime(int daysBefore) {
        GregorianCalendar calendar = new GregorianCalendar();
        Date now = new Date();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -daysBefore);
        return calendar.getTime();
    }

    private void scheduleOldUploadedFilesCleanupTask() {
        log("Scheduling the task to clean up old upload files longer than " + daysToKeepUploadedFiles + " days. "
                        + NEW_LINE + "This will initially start in the next "
                        + OLD_UPLOADED_FILES_CLEANUP_TASK_INITIAL_DELAY + " seconds and from then at every "
                        + OLD_UPLOADED_FILES_CLEANUP_TASK_INTERVAL + " seconds");
        // Fixed-rate runs start 300 s after scheduling and repeat every 86400 s. Under
        // ScheduledExecutorService, an exception escaping run() suppresses all later runs.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                log("Start - clean old files");
                Date cutOfTime = getPastTime(daysToKeepUploadedFiles);
                SupportUtilities.deleteOlderFiles(uploadedFilesDir, cutOfTime);
                log("End - clean old files");
            }
        }, OLD_UPLOADED_FILES_CLEANUP_TASK_INITIAL_DELAY, OLD_UPLOADED_FILES_CLEANUP_TASK_INTERVAL,
                        TimeUnit.SECONDS);
    }

    /**
     * Reads the upload directory and keep-days count into the shared fields. A blank directory
     * falls back to ./data/logs/client, relative to the working directory. A missing directory
     * tree is created. Creation or permission failures are only logged and do not change the
     * returned result.
     */
    private boolean validateRequiredProperties() {
        uploadedFilesDir = PropertyFile.getInstance().getProperty(UPLOADED_FILES_DIR_PROPERTY_NAME).trim();
        daysToKeepUploadedFiles = PropertyFile.getInstance().getInteger(UPLOADED_FILES_KEEP_DAYS_PROPERTY_NAME,
                        DEFAULT_UPLOADED_FILES_KEEP_DAYS);
        log("daysToKeepUploadedFiles " + daysToKeepUploadedFiles);

        boolean result = true;
        if (StringUtils.isNotBlank(uploadedFilesDir)) {
            log(UPLOADED_FILES_DIR_PROPERTY_NAME + "=" + uploadedFilesDir);
        } else {
            uploadedFilesDir = "." + File.separator + "data" + File.separator + "logs" + File.separator + "client";
            log(UPLOADED_FILES_DIR_PROPERTY_NAME + " is not set, defaulting to " + uploadedFilesDir);
        }

        // Now verify the entered Directory.
        if (StringUtils.isNotBlank(uploadedFilesDir)) {
            // make sure this directory exists.
            File file = new File(uploadedFilesDir);

            if (!file.exists()) {
                log(file.getAbsolutePath() + " Directory not exists. About to create the directory tree");
                if (file.mkdirs()) {
                    log(file.getAbsolutePath() + " Directory tree created");
                } else {
                    log("Unable to create the Directory tree " + file.getAbsolutePath());
                }
            }
            if (file.isDirectory() && file.canRead() && file.canWrite()) {
                // we have permissions here
                log("we have permissions to read and write to Directory " + uploadedFilesDir);
            } else {
                Log.error(CLASS_NAME, "validateRequiredProperties",
                                "Please make sure we have read & write privilages on the directory " + uploadedFilesDir);
            }
        } else {
            result = false;
            Log.error(CLASS_NAME, "validateRequiredProperties",
                            "Please create/define the " + UPLOADED_FILES_DIR_PROPERTY_NAME + " property for "
                                            + System.getProperty("AS_User"));
        }
        return result;
    }

    private void processUploadedFile(FileItem item) throws Exception {
        // keep only the file name so the upload cannot escape the upload directory
        File uploadedFile = new File(uploadedFilesDir, new File(item.getName()).getName());
        item.write(uploadedFile);
        // Integer division by 1000, so a 1,500-byte file is logged as 1KB.
        log(uploadedFile.length() / 1000 + "KB File uploaded and is available at " + uploadedFile.getAbsolutePath());
    }
}
