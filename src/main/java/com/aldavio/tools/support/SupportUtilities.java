/*
 * Collects log files by path, date window or same-day recency, packs them into a zip on disk (zip)
 * or in memory (zipFiles), and uploads a file by multipart POST to a configured or derived HTTPS
 * URI. The same upload path, and a GET whose body is saved to a temp file, also measure network
 * speed, both going through executeHttpMethod, which registers a lenient HTTPS protocol for the
 * span of each call. Other helpers prune old files, build a Swing tree of files, log in to fill
 * the shared PropertyFile, format durations and HTML tables, and XML-encode objects. The static
 * initializer runs once at class load and settles the HTTPS port that every request then uses.
 * ZipAndUploadResult carries outcomes back to callers.
 */
package com.aldavio.tools.support;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.IDataSource;
import com.indigo.utils.Log;
import com.indigo.utils.db.SessionFactory;
import com.indigo.utils.properties.InvalidUserException;
import com.indigo.utils.properties.PropertyFile;
import com.indigo.zclasses.UserProfile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.exception.InvalidUserError;
import com.aldavio.library.util.OneToManyMap;
import com.aldavio.library.util.StringUtils;
import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsSource;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;

public class SupportUtilities {
	
	private static final char UNDERSCORE = '_';
	/**
	 * Line break appended after each status message part; it is CR LF on every platform, not the
	 * platform separator.
	 */
	private static final String NEW_LINE = "\r\n";
	/**
	 * Prefix and extension of the names built by getFileName.
	 */
	private static final String OUTPUT_FILE_PREFIX = "pwlogs_";
	private static final String OUTPUT_FILE_EXTENSION = ".zip";
	/**
	 * Files whose path ends in this extension are skipped by accept and by
	 * getLastModifiedFileNames.
	 */
	private static final String LOCK_FILE_EXTENSION = ".lck";
	
	/**
	 * Fallback when the java.io.tmpdir property is unset, i.e. the working directory.
	 */
	private static final String DEFAULT_TEMP_DIR = ".";
	private static final String TEMP_DIR_PROPERTY = "java.io.tmpdir";
	private static final String CLASS_NAME = SupportUtilities.class.getName();
	/**
	 * Not final because the static initializer may replace it with the configured port; afterwards
	 * it is only read to build EASY_HTTPS_PROTOCOL.
	 */
	private static int DEFAULT_HTTPS_PORT  = 443;
	/**
	 * Connect timeout in milliseconds for every HttpClient built by executeHttpMethod.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000; // 5 seconds
	/**
	 * Used both as the scheme of built URIs and as the key registered with Protocol.
	 */
	private static final String HTTPS_SCHEME = "https";
	
	/**
	 * Property key read by getSupportToolsHelpURL; when absent, the default path below is appended
	 * after scheme and host.
	 */
	private static final String SUPPORT_TOOLS_HELP_URL_KEY_NAME = "SUPPORT_TOOLS_HELP_URL";
	private static final String DEFAULT_SUPPORT_TOOLS_HELP_URL = "/aldavio/docs/supporttoolshelp.html";
	
	/**
	 * Overall status words that zipFiles inserts, followed by ';', at the start of its status
	 * message.
	 */
	public static final String ZIP_FILES_STATUS_FAILURE = "failure";
	public static final String ZIP_FILES_STATUS_SUCCESS = "success";
	public static final String ZIP_FILES_STATUS_PARTIAL_SUCCESS = "partial_success";
	
	/**
	 * HTTPS protocol on EasySSLProtocolSocketFactory, registered only while executeHttpMethod runs
	 * a request.
	 */
	private static final Protocol EASY_HTTPS_PROTOCOL;
	
	static {
		log("", getSupportToolsVersionInfo());
		// the configured HTTPS port overrides the default one
		String port = PropertyFile.getInstance().getHTTPSPort();
		// A non-empty configured port, e.g. "8443", replaces 443; Integer.parseInt is used, so the
		// value must be a plain decimal number.
		if (StringUtils.notNullOrEmpty(port)) {
			DEFAULT_HTTPS_PORT = Integer.parseInt(port);
			Log.info(CLASS_NAME, "supportUtilities", "DEFAULT_HTTPS_PORT : " + DEFAULT_HTTPS_PORT);
		}
		// Built only after the port is settled, so the protocol carries the final port value.
		EASY_HTTPS_PROTOCOL = new Protocol(HTTPS_SCHEME, new EasySSLProtocolSocketFactory(), DEFAULT_HTTPS_PORT);
	}
	
	/**
	 * Private constructor: every member is static and no instance is made.
	 */
	private SupportUtilities() {
		
	}

	/**
	 * Reads the Jar-Version attribute from the named section of the manifest in the jar that holds
	 * this class and appends it to the fixed label. Any exception while opening the manifest
	 * yields the label plus Unknown, a missing or empty section gives Not available, and a blank
	 * attribute gives Not available or blank.
	 */
	public static String getSupportToolsVersionInfo()
	{
		final String METHOD_NAME = "getSupportToolsVersionInfo";
		final String VERSION_FORMAT = "Aldavio Support Tools Plugin Jar Version: ";
		
	    final String versionInfo = VERSION_FORMAT;
	    // Get the path to SupportUtilities class in the jar file
	    final String pathToThisClass = SupportUtilities.class.getResource(SupportUtilities.class.getSimpleName() + ".class").toString();

	    // Construct and read the path to manifest sitting in same jar file
	    String pathToManifest = pathToThisClass.substring(0, pathToThisClass.indexOf("!") + 1);
	    pathToManifest += "/META-INF/MANIFEST.MF";

	    // Try to get the Jar Manifest.
	    Manifest manifest = null;
	    try {
	    	manifest = new Manifest(new URL(pathToManifest).openStream());
	    } 
	    catch (final Exception e) {
	    	String message = "Unable to retrieve version information. ";
	        if (org.apache.commons.lang.StringUtils.isNotBlank(e.getMessage())) {
	            message = message + e.getClass().getName() + " Message: " + e.getMessage();
	        }
	        Log.debug(CLASS_NAME, METHOD_NAME, message);
	        return versionInfo + "Unknown";
	    }

	    if (manifest == null) {
	        Log.debug(CLASS_NAME, METHOD_NAME, "Unable to get jar manifest");
	        return versionInfo + "Unknown";
	    }

	    // Find Aldavio section within Manifest, if not available, then no information about application would be available
	    final Attributes attributes = manifest.getAttributes("Aldavio");
	    if (attributes == null || attributes.isEmpty()) {
	        return versionInfo + "Not available";
	    }

	    // Get the jar version, if available.
	    String version = attributes.getValue("Jar-Version");
	    if (org.apache.commons.lang.StringUtils.isBlank(version)) {
	        version = "Not available or blank";
	    }
	    return versionInfo + version;
	}
	
	/**
	 * Decides whether a plain file is taken: unreadable and lock files are rejected; with both
	 * dates set the last-modified time must lie within them, both ends inclusive; with exactly one
	 * date set the file is rejected; with neither it is accepted. E.g. a range from a day's
	 * midnight to the next day's 23:59:59 takes a file modified at 10:00 on the second day but not
	 * one from the day after.
	 */
	private static boolean  accept(File file, Date startDate, Date endDate){
		boolean result = true;
		final String METHOD_NAME = "accept";		
		//Ignore not readable files
		if(!file.canRead()){
			log(METHOD_NAME, "Ignoring the [Not Readable] file "+file.getAbsolutePath());
			result = false;
		}
		else if (file.getAbsolutePath().endsWith(LOCK_FILE_EXTENSION)) {
			log(METHOD_NAME, "Ignoring the [Lock] file "+file.getAbsolutePath());
			result = false;
		} else if (startDate != null && endDate != null) {
			// Compared in epoch milliseconds against each bound.
			if (file.lastModified() < startDate.getTime() || file.lastModified() > endDate.getTime()) {
				result = false;
			}
		} else if (startDate != null || endDate != null) {
			// Only one of the dates is given, so the file is not included.
			result = false;
		} else {
			result = true;
		}		
		return result;
	}
	
	/**
	 * Returns the files at the specified path, including those in sub directories, that are accepted for the given date range.
	 * @param inputDir
	 * @param startDate
	 * @param endDate
	 * @return absolute paths of the accepted files
	 */
	private static List<String> getFiles(String inputDir, Date startDate, Date endDate){
		ArrayList<String> result = new ArrayList<String>();
		File file = new File(inputDir);
		// A path that is not a directory is judged by accept itself; a missing path fails canRead
		// there, so it yields an empty list.
		if(file.isDirectory()){
			// Order follows File.list, which is not sorted.
			for(String fileName: file.list()){
				File currentFile = new File(file, fileName);				
				//Changes added for supporting multi level hierarchy of directories
				if(currentFile.isDirectory()) {
					List<String> files = getFiles(currentFile.getAbsolutePath(), startDate, endDate);
					if(!files.isEmpty()) {
						result.addAll(files);
					}
				}
				else{
					if(accept(currentFile, startDate, endDate)){
						result.add(currentFile.getAbsolutePath());
					}
				}				
			}
		}
		else{
			if(accept(file, startDate, endDate)){
				result.add(file.getAbsolutePath());
			}
		}
		return result;
	}
	
	/**
	 * Builds pwlogs_<userId>[_<start yyyyMMdd>][-<end yyyyMMdd>]_<MMddHHmmss now>.zip, dropping
	 * the part of any missing date. E.g. user u1 with no dates gives pwlogs_u1_<stamp>.zip, and an
	 * empty user id gives pwlogs__<stamp>.zip.
	 */
	public static String getFileName(String userId, Date startDate, Date endDate) {
		FastDateFormat formatter = FastDateFormat.getInstance("yyyyMMdd");
		
		final String startDatePart = (startDate == null ? "" : (UNDERSCORE + formatter.format(startDate)));
		final String endDatePart = (endDate == null ? "" : ("-" + formatter.format(endDate))); 
		
		// The stamp holds month, day and time to the second, with no year.
		formatter = FastDateFormat.getInstance("MMddHHmmss");
		final String dateTimeStamp = formatter.format(new Date());
		
		StringBuilder outputZipFileNameBuffer = new StringBuilder();
		outputZipFileNameBuffer.append(OUTPUT_FILE_PREFIX)
		.append(userId)
		.append(startDatePart)
		.append(endDatePart)
		.append(UNDERSCORE)
		.append(dateTimeStamp)
		.append(OUTPUT_FILE_EXTENSION);
		
		return outputZipFileNameBuffer.toString();
	}

	/**
	 * Human-readable size rounded down to whole units, e.g. 2 MB for 2,500,000 bytes since
	 * 2,500,000 / 1,048,576 is 2; empty for a missing path or a directory.
	 */
	public static String getFileSize(File file) {
		if (file.exists() && file.isFile()) {
			return FileUtils.byteCountToDisplaySize(file.length());
		}
		return "";
	}
	
	/**
	 * Zips the given files and directories into a new zip file in the output path.
	 * @param filesToZip
	 * @param startDate
	 * @param endDate
	 * @param outputZipFilePath
	 * @param fetchRunnngFiles
	 * @return result of the zip process
	 */
	public static ZipAndUploadResult zip(String[] filesToZip, Date startDate, Date endDate, String outputZipFilePath, boolean fetchRunnngFiles) {
		log("zip","Entered zip with outputFilePAth :  " +  outputZipFilePath);
		StringBuilder errorMsg = new StringBuilder(100);
		boolean zipDone = true;
		ZipOutputStream out = null;
		final String METHOD_NAME = "zip";
		// The id only feeds the file name; an empty id when no profile is connected still gives a
		// usable name.
		String userId = getUserId();
		log("zip", "UserId is " + userId);
		// The output path is fixed before any input is examined, so the result names it even when
		// nothing is written there.
		String outputZipFile = new File(outputZipFilePath, getFileName(userId, startDate, endDate)).getAbsolutePath();
		long start = System.currentTimeMillis();
		//We need buffered output to improve performance
		final int BUFFER_SIZE = 2048;
		BufferedInputStream origin = null;
		try {
			byte data[] = new byte[BUFFER_SIZE];
			List<String> files = new ArrayList<String>();
			// Collection phase: each entry is trimmed, missing paths are logged and skipped, and
			// the rest add absolute or given paths to files.
			for (String filename : filesToZip) {
				List<String> inputDirFiles = new ArrayList<String>(); 
				filename = filename.trim();	
				File file = new File(filename);
				if(!file.exists()) {
					log("zip","Saving client logs : Path " + filename + " does not exist!");
					continue;
				} else {
					// With fetchRunnngFiles and no dates, files and directories alike go through
					// getLastModifiedFileNames: a directory yields the newest same-day file per
					// extension, a single file is kept only if modified today.
					if(fetchRunnngFiles && startDate == null && endDate == null) {
						inputDirFiles = getLastModifiedFileNames(filename);
					} else if(file.isDirectory()) {
						if(fetchRunnngFiles && startDate == null && endDate == null) {
							inputDirFiles = getLastModifiedFileNames(filename);
						} else { 
							// Otherwise a directory is walked with the range filter of accept;
							// with no dates at all accept keeps every readable non-lock file.
							inputDirFiles = getFiles(filename, startDate, endDate);
						}
					 } else {
						 // A plain file given directly is added without the date or lock checks of
						 // accept.
						 files.add(filename);
					 }
					 files.addAll(inputDirFiles);
					log("zip", inputDirFiles.size() +" File included from: "+filename);
				}
			}
			// The zip file is created only when at least one path was collected; otherwise zipDone
			// is false and no file is written at outputZipFile.
			if(!files.isEmpty()) {
				FileOutputStream dest = new FileOutputStream(outputZipFile);
				out = new ZipOutputStream(new BufferedOutputStream(dest));
				out.setMethod(ZipOutputStream.DEFLATED);
			
				for (int i = 0; i < files.size(); i++) {
					log("zip", "Adding: " + files.get(i));
					File fileToBeAddedToZip = new File(files.get(i));
					long timeModified = fileToBeAddedToZip.lastModified();
					origin = new BufferedInputStream(new FileInputStream(fileToBeAddedToZip), BUFFER_SIZE);
					boolean clientLogs = false;
					// false selects the PropertyFile root dir as the base whose parent prefix is
					// cut from entry names.
					int parentPathLength = getParentPathLength(clientLogs);
					String absoluteFilePath = fileToBeAddedToZip.getAbsolutePath();
					String pathToBeAddedToZip = absoluteFilePath;
					try {
						// E.g. root dir /opt/app/root has parent /opt/app of length 8, so
						// /opt/app/root/log/a.log becomes /root/log/a.log and then root/log/a.log
						// once the leading separator is dropped. A path shorter than the prefix
						// throws here and keeps its full absolute path.
						pathToBeAddedToZip = absoluteFilePath.substring(parentPathLength);
						
						if(pathToBeAddedToZip.startsWith(File.separator) ){
							pathToBeAddedToZip = pathToBeAddedToZip.replaceFirst(File.separator, "");
						}
						
					} catch (Exception e) {
						Log.error(CLASS_NAME, METHOD_NAME, "Error occured because of the parent Length of the file:");
					}
					ZipEntry entry = new ZipEntry(pathToBeAddedToZip);
					// The entry keeps the source file's modification time rather than the time of
					// zipping.
					entry.setTime(timeModified);
					out.putNextEntry(entry);
					// Copies in 2048-byte chunks until read returns -1.
					for (int count; (count = origin.read(data, 0, BUFFER_SIZE)) != -1;) {
						out.write(data, 0, count);
					}
					out.closeEntry();
					
					origin.close();
					// Interruption is checked only between files, so the current entry is finished
					// first; the zip is then closed with the entries added so far, zipDone stays
					// true and the message carries the cancel note.
					if(Thread.currentThread().isInterrupted()){
						errorMsg.append("Cancellation request received");
						log("zip", "interrupt request received. Aborting the process...");
						break;
					}
				}
			} else {
				zipDone = false;
				errorMsg.append("No files found satisfying given criteria. Please try with different Input selection").append(NEW_LINE);
			}
		} catch (IOException e) {
			closeResouce(origin);
			errorMsg.append(" Exception occurred "+ e.getMessage()).append(NEW_LINE);
			zipDone = false;
			Log.error(CLASS_NAME, METHOD_NAME, "Exception occurred ..." + e.getMessage(), e);
		} finally {
			// Closing the zip stream writes the central directory and closes the file; a failure
			// here goes into the message but leaves zipDone as it was.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					errorMsg.append(" Exception occurred ").append(e.getMessage()).append(NEW_LINE);
					Log.error(CLASS_NAME, METHOD_NAME, "Exception occurred ..." + e.getMessage(), e);
				}
			}
		}
		// Elapsed time covers both collection and compression.
		return ZipAndUploadResult.createInstance(zipDone, errorMsg.toString(), outputZipFile, System.currentTimeMillis() - start);		
	}

	/**
	 * Returns the first configured server host, with :port appended when an HTTPS port is
	 * configured, e.g. srv1 and 8443 give srv1:8443. A blank host falls back to this machine's IP
	 * address without any port, and to the text localhost if even that lookup fails.
	 */
	public static String getHostAddress() {

		final String METHOD_NAME = "getHostAddress";
		// Only element 0 of the configured host list is used.
		String host = PropertyFile.getInstance().getBasketServerHosts()[0];
		String port = PropertyFile.getInstance().getHTTPSPort();
		
		if (org.apache.commons.lang.StringUtils.isBlank(host)) {
			try {
				// try to get hostname
				host = InetAddress.getLocalHost().getHostAddress();
				log(METHOD_NAME,
						"Can't find the property named 'java.naming.provider.url' from the config, " +
						"defaulting to localhost address: " + host);
			} catch (UnknownHostException e) {
				log(METHOD_NAME, e);
				return "localhost";
			}
		} else {
			if(org.apache.commons.lang.StringUtils.isNotBlank(port)) 
				host = host+":"+port;
		}
		return host;
	}

	public static String getFileUploadURI() {
		final String UPLOAD_FILES_URI = "UPLOAD_FILES_URI";
		String uri = PropertyFile.getInstance().getProperty(UPLOAD_FILES_URI);
		if (org.apache.commons.lang.StringUtils.isBlank(uri)) {
			uri = (HTTPS_SCHEME + "://" + getHostAddress() + "/aldavio/stfc");
			log("getFileUploadURI",
					"Can't find the property named UPLOAD_FILES_URI from the config, defaulting to " + uri);
		}
		return uri;
	}
	
	/**
	 * Runs one request on a new HttpClient with the 5-second connect timeout and returns the raw
	 * HTTP status. The caller owns the method: reading its body and releasing its connection
	 * happen outside this method.
	 */
	public static int executeHttpMethod(final HttpMethod method) throws IOException {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
		// The registry is process-wide, so for this request https URLs use the lenient socket
		// factory.
		Protocol.registerProtocol(HTTPS_SCHEME, EASY_HTTPS_PROTOCOL);

		int status = -1;
		try {
			status = client.executeMethod(method);
		} catch (final IOException e) { // client.executeMethod throws HttpException, IOException. Throw IOException from this method.
			log("executeHttpMethod", e);
			throw e;
		} finally {
			// Removed again after every call, whether it returned or threw.
			Protocol.unregisterProtocol(HTTPS_SCHEME);
		}
		return status;
	}
	
	/**
	 * Sends the file as one multipart part on the given POST and reports the outcome; only status
	 * 200 counts as success, and only then is a time measured, from just before the request until
	 * the response body has been read. The result names just the file's base name, and its time
	 * stays -1 on any failure.
	 */
	public static ZipAndUploadResult uploadFile(PostMethod postMethod, String fileName) {
		boolean success = true;
		StringBuilder statusMessage = new StringBuilder();
		long processTimeInMs = -1;
		File targetFile = null;

		try {
			targetFile = new File(fileName);
			// Missing paths and directories stop here before any request; that result has no file
			// path and time -1.
			if (!targetFile.isFile()) { // works for file, returns false for directory				
				log("uploadFile", "File is not a normal file");
				return ZipAndUploadResult.createInstance(false, "File is not a normal file");
			}
			Part[] parts = { new FilePart(targetFile.getName(), targetFile) };
			postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

			log("uploadFile", "About to upload the file " + targetFile.getAbsolutePath() + " of size (KB)" + targetFile.length() / 1024 + " to " + postMethod.getURI());
			// First message line is UploadFileSize=<bytes>, e.g. UploadFileSize=1048576 for a 1 MB
			// file.
			statusMessage.append(Constants.UPLOAD_FILE_SIZE + "=" + targetFile.length()).append(NEW_LINE);
			long start = System.nanoTime();

			final int status = executeHttpMethod(postMethod);
			if(status == HttpStatus.SC_OK) {
				String response = readFromStream(postMethod.getResponseBodyAsStream());
				// Taken after readFromStream, so it includes the response body; nanoseconds over
				// 1,000,000, e.g. 250,000,000 ns gives 250 ms.
				processTimeInMs = (System.nanoTime() - start)/1000000;//in milliseconds
				statusMessage.append("Upload process took ").append(processTimeInMs).append(" ms").append(NEW_LINE);
				statusMessage.append("Upload complete, response=" + response).append(NEW_LINE);
			}
			else {
				success = false;
				statusMessage.append("Upload failed, response=" + HttpStatus.getStatusText(status)).append(NEW_LINE);
			}
		} 
		catch (IOException ex) {
			success = false;
			statusMessage.append("ERROR: " + ex.getClass().getName() + " " + ex.getMessage());
			Log.error(CLASS_NAME, "uploadFile", "Exception occurred ..." + ex.getMessage(), ex);
		} 
		finally {
			// Release the connection.
			postMethod.releaseConnection();
		}
		
		log("uploadFile", statusMessage.toString());
		
		return ZipAndUploadResult.createInstance(success, statusMessage.toString(), (targetFile == null ? null : targetFile.getName()), processTimeInMs);
	}

	/**
	 * Reads the whole stream into a string and closes the stream.
	 * @param inputStream
	 * @return content of the stream, empty if reading failed
	 */
	public static String readFromStream(InputStream inputStream) {
		String response = "";
		byte buffer[] = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int bytesRead = 0;
			// The loop ends on the first read that returns 0 or -1.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
			// Bytes are decoded with the platform default charset.
			response = out.toString();
			out.flush();
			out.close(); 
		} catch (IOException ioe) {
			Log.logException(Log.ERROR, ioe);
		} finally {
			// The stream is closed in every case, so callers must not reuse it.
			closeResouce(inputStream);
		}
		return response;
	}

	/**
	 * Converts input stream to file object and returns absolute path of the file
	 * 
	 * @param inputStream
	 * @param targetFolder
	 * @param filename
	 * @return File path of the file
	 * @throws Exception
	 */
	public static String streamToFile(final InputStream inputStream, File targetFolder, String filename) throws Exception {
		final String METHOD_NAME = "streamToFile";
		log(METHOD_NAME, "\nTrying to create file from servlet response stream : " + filename);
		// An existing file of that name is overwritten.
		File f = new File(targetFolder, filename);
		OutputStream out = new FileOutputStream(f);
		byte buf[] = new byte[1024];
		int len;
		// Copies until read returns 0 or -1; any exception propagates to the caller.
		while ((len = inputStream.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();
		inputStream.close();
		log(METHOD_NAME, "\nFile is created : " + f.getAbsolutePath());
		return f.getAbsolutePath();
	}
	
	/**
	 * Zips the given files and directories in memory and prepends the overall status to the status message.
	 * @param filesToZip
	 * @param startDate
	 * @param endDate
	 * @param statusMessage
	 * @return bytes of the zip
	 * @throws IOException 
	 */
	public static byte[] zipFiles(String[] filesToZip, Date startDate, Date endDate, StringBuffer statusMessage) throws IOException {
		
		final int BUFFER_SIZE = 2048;
		final String METHOD_NAME = "zipFiles";
		ZipOutputStream out = null;
		ByteArrayOutputStream dest = null;
		String overallStatus = SupportUtilities.ZIP_FILES_STATUS_SUCCESS;
		BufferedInputStream origin = null;
		byte[] data = new byte[BUFFER_SIZE];
		// Returned unchanged when no file was collected, so callers then get a 10-byte array of
		// zeros rather than null or an empty array.
		byte[] byteArrayToReturn = new byte[10];
		List<String> files = new ArrayList<String>();
		int blanksCount = 0;
		// Splits a failing file path into folder and name for the error map.
		final String fileSeparator = System.getProperty("file.separator");
		// Keys are absolute input paths, plus parent folders of files that fail while zipping; an
		// empty list means that key is reported as saved.
		Map<String, List<String>> folderNameToErrorsMap = new HashMap<String, List<String>>();
		try {
			for (String fileName : filesToZip) {
				
				// Blank entries are skipped and counted so they do not enter the failure threshold
				// below.
				if(org.apache.commons.lang.StringUtils.isBlank(fileName)) {
					blanksCount++;
					continue;
				}
				fileName = fileName.trim();	
				File file = new File(fileName);
				
				// Every non-blank input gets an entry before it is checked; a repeated input
				// replaces its earlier list, dropping errors recorded for it.
				folderNameToErrorsMap.put(file.getAbsolutePath(), new ArrayList<String>());
				
				if (!file.exists()) {
					folderNameToErrorsMap.get(file.getAbsolutePath()).add("No directory or file at this path.");
					continue;
				}
				
				if(file.isDirectory()) {
					List<String> inputDirFiles = new ArrayList<String>();
					// Without dates a directory yields only the newest same-day file per
					// extension; with dates the accept range filter applies, and a single date
					// alone matches nothing.
					if(startDate == null && endDate == null){
						inputDirFiles = getLastModifiedFileNames(fileName);
					} else {
						inputDirFiles = getFiles(fileName, startDate, endDate);
					}
					// An empty result marks this input as failed while the other inputs go on.
					if(inputDirFiles == null || inputDirFiles.isEmpty()) {
						log(METHOD_NAME, "No files matching given criteria in this directory : "+ fileName);
						folderNameToErrorsMap.get(file.getAbsolutePath()).add("No files matching given criteria in this directory.");
					}
					files.addAll(inputDirFiles);
					log(METHOD_NAME, inputDirFiles.size() +" File included from: "+fileName);
				} else {
					// A plain file is added as given, with no date or lock filtering.
					files.add(fileName);
				}
			}
			if(!files.isEmpty()) {
				
				if(dest == null) {
					dest = new ByteArrayOutputStream();
				}
				
				if(out == null) {
					out = new ZipOutputStream(new BufferedOutputStream(dest));
					out.setMethod(ZipOutputStream.DEFLATED);
				} 
				
				// Each file has its own try, so one unreadable file is recorded and the loop moves
				// on; the zip keeps every entry that succeeded.
				for (int i = 0; i < files.size(); i++) {
					
					try {
						log(METHOD_NAME, "Adding: " + files.get(i));
						File fileToBeAddedToZip = new File(files.get(i));
						long lastModTime = fileToBeAddedToZip.lastModified();
						origin = new BufferedInputStream(new FileInputStream(fileToBeAddedToZip), BUFFER_SIZE);
						// true takes the base directory from a system property instead of
						// PropertyFile; the same parent-prefix cut as in zip follows.
						boolean clientLogs = true;
						int parentPathLength = getParentPathLength(clientLogs);
						String absoluteFilePath = fileToBeAddedToZip.getAbsolutePath();
						
						String pathToBeAddedToZip = absoluteFilePath;
						try {
							pathToBeAddedToZip = absoluteFilePath.substring(parentPathLength);
							if(pathToBeAddedToZip.startsWith(File.separator) ){
								pathToBeAddedToZip = pathToBeAddedToZip.replaceFirst(File.separator, "");
							}
							
						} catch (Exception e) {
							Log.error(CLASS_NAME, METHOD_NAME, "Error occured because of the parent Length of the file:");
						}
						
						ZipEntry entry = new ZipEntry(pathToBeAddedToZip);
						entry.setTime(lastModTime);
						out.putNextEntry(entry);
	
						for (int count; (count = origin.read(data, 0, BUFFER_SIZE)) != -1;) {
							out.write(data, 0, count);
						}
						out.closeEntry();
						origin.close();
					} catch(Exception ze) {
						closeResouce(origin);
						log(METHOD_NAME, "Exception processing file : " + files.get(i));
						log("Exception occurred in SupportUtilities.zipFiles..." + ze.getMessage(), ze);
						
						// Splits at the last separator: /logs/app/x.log gives folder /logs/app and
						// name /x.log with its separator. That folder may differ from any input
						// key, in which case a new failing entry is added.
						String folderName = files.get(i).substring(0, files.get(i).lastIndexOf(fileSeparator));
						String fileName = files.get(i).substring(files.get(i).lastIndexOf(fileSeparator), files.get(i).length());
						
						List<String> errorList = folderNameToErrorsMap.get(folderName);
						
						if(errorList == null) {
							errorList = new ArrayList<String>();
							folderNameToErrorsMap.put(folderName, errorList);
						}
						
						errorList.add("Exception while adding file " + fileName + ". Message : " + ze.getMessage());
					}
				}
			} else {
				log(METHOD_NAME, "No files found satisfying given criteria. Please try with different Input selection");
				statusMessage.append("\nNo files found satisfying given criteria in any of the folders. Please try with different Input selection.");
			}
		} catch (Exception e) {
			log("Exception occurred in SupportUtilities.zipFiles..." + e.getMessage(), e);
			statusMessage.append("\n" + e.getMessage());
		} finally {
			// Closing the zip stream flushes the buffered data and writes the central directory
			// into dest, which must happen before its bytes are taken below.
			if (out != null) {
				try {
					out.close();
					if(dest != null) {
						dest.close();
					}
				} catch (IOException e) {
					Log.error(CLASS_NAME, "zip", "Exception occurred ..." + e.getMessage(), e);
				}
			}
		}
		
		log(METHOD_NAME, "folderNameToErrorsMap : " + folderNameToErrorsMap);
		
		int errorFolderCount = 0;
		// Separator between earlier notes and the per-path lines.
		statusMessage.append("\n , ");
		
		// HashMap iteration, so the per-path lines come in no fixed order.
		for(String key : folderNameToErrorsMap.keySet()) {
			
			List<String> errorList = folderNameToErrorsMap.get(key);
			
			if(!errorList.isEmpty()) {
				errorFolderCount++;
				StringBuffer errorMessage = new StringBuffer("\n" + key + " : ");
				for (String error : errorList) {
					errorMessage.append(error + ", ");
					
				}
				statusMessage.append(errorMessage);
			} else {
				String successMessage = new StringBuilder().append("\n").append(key).append(" : Saved Succesfully").append(", ").toString();
				statusMessage.append(successMessage);
			}
		}

		// Failure when failing entries reach the number of non-blank inputs, partial success when
		// fewer. E.g. 3 inputs with 1 blank and 1 failing gives 1 < 2, partial_success; 2 failing
		// gives failure.
		if(errorFolderCount > 0) {
			if(errorFolderCount < filesToZip.length - blanksCount) {
				overallStatus = ZIP_FILES_STATUS_PARTIAL_SUCCESS;
			} else {
				overallStatus = ZIP_FILES_STATUS_FAILURE;
			}
		}

		log(METHOD_NAME, "inserting overall status : " + overallStatus);
		
		// Status goes first, e.g. "partial_success; " then the notes, so callers can split on the
		// first ';'.
		statusMessage.insert(0, overallStatus + ";" + " ");
		log(METHOD_NAME, "returning with status message : " + statusMessage);
		
		// dest exists only when at least one file was collected.
		if(dest != null) {
			byteArrayToReturn = dest.toByteArray() ;
		}
		
		return byteArrayToReturn;
	}

	// length of the parent of the root directory, which is cut from the paths stored in the zip
	private static int getParentPathLength(boolean clientLogs) {
		String rootDir = null;
		if(clientLogs){
			rootDir = System.getProperty("jboss.root.dir");
		} else {
			rootDir = PropertyFile.getInstance().getRootDir();
		}
		// No root means nothing is cut and entries keep full absolute paths.
		if(org.apache.commons.lang.StringUtils.isEmpty(rootDir)){
			return 0;
		}
		File file = new File(rootDir);
		// E.g. /opt/app/root has parent /opt/app, length 8.
		return file.getParent().length();
	}
	
	/**
	 * Posts to getFileUploadURI with a new PostMethod; the overload above sets the entity and
	 * releases the connection.
	 */
	public static ZipAndUploadResult uploadFile(String fileName) {
		PostMethod postMethod = new PostMethod(getFileUploadURI());
		return uploadFile(postMethod, fileName);	
	}
	
	//speed in kb per second
	public static double getDownloadSpeedInKbps(final int dataSizeInKB) {
		double speedInKbps = 0.0;
		File tempFile = null;
		InputStream inputStream = null;
		GetMethod getMethod = null;
		boolean success = true; 
		final String METHOD_NAME = "getDownloadSpeedInKbps";
		try {
			// The request is a GET on the upload URI with action=senddata and the requested size
			// in KB.
			final String getRequestURI = getFileUploadURI() + "?action=senddata&sizeInKB=" + dataSizeInKB;
			log("getDownloadSpeedInKbps", "GET request URI " + getRequestURI);
			getMethod = new GetMethod(getRequestURI);
			long start = System.nanoTime();
			final int status = executeHttpMethod(getMethod);
			long end = System.nanoTime();
			StringBuilder statusMessage = new StringBuilder();
			if(status == HttpStatus.SC_OK) {
				// This first timing covers only executeHttpMethod; the second, from the same
				// start, adds reading the body and writing it to a temp file.
				long downloadTimeInMs = (end - start)/1000000;//in milliseconds
				statusMessage.append("Download process took ").append(downloadTimeInMs).append(" ms").append(NEW_LINE);
				long contentLength = getMethod.getResponseContentLength();
				inputStream = getMethod.getResponseBodyAsStream();
				
				byte buffer[] = new byte[1024 * 4];
				final String tempDir = System.getProperty(TEMP_DIR_PROPERTY, DEFAULT_TEMP_DIR);
				// The body is written to a temp file under getTempDir's directory, which is
				// deleted right after its size is read.
				tempFile = File.createTempFile("download", "test", new File(tempDir));
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
				int length;
				while ((length = inputStream.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				
				end = System.nanoTime();
				final long downloadAndWriteToFileTimeInMs = (end - start)/1000000;//in milliseconds
				statusMessage.append("Download & Writing to File took ").append(downloadAndWriteToFileTimeInMs).append(" ms").append(NEW_LINE);
				inputStream.close();
				out.close();
				
				long fileSize = tempFile.length();
				if(tempFile != null) {
					if(tempFile.delete()) {
						log("getDownloadSpeedInKbps", "Deleted the Temporary downloaded file " + tempFile.getAbsolutePath());
					} else {
						log("getDownloadSpeedInKbps", "Unable to delete the Temporary downloaded file " + tempFile.getAbsolutePath());
					}
				}

				// The byte count actually written always wins: unknown (-1), zero and mismatched
				// Content-Length values are all replaced by the file size.
				if(contentLength == -1) {
					// could happen, in some cases length of the response is not known
					//in that case assume length of response is same as bytes written to file
					contentLength = fileSize;
				} else if(contentLength == 0) {
					contentLength = fileSize; 
				} else if(contentLength != fileSize) {
					log("getDownloadSpeedInKbps", "Mismatch between contentLength[" + contentLength +"] and file size[" + fileSize + "]"); 
					contentLength = fileSize;
				}
				
				// Size is floored to whole KB first; e.g. 1,048,576 bytes over 2000 ms gives 1024
				// KB and (1000 / 2000) * 1024 * 8 = 4096, then truncated to a whole number.
				speedInKbps = (int)getSpeedInKbps(contentLength/1024, downloadAndWriteToFileTimeInMs);
				log("getDownloadSpeedInKbps", " Download Speed = " + (int)getSpeedInKbps(contentLength/1024, downloadTimeInMs));
				log("getDownloadSpeedInKbps", " DownloadAndWriteToFile Speed = " + speedInKbps);
				log("getDownloadSpeedInKbps", statusMessage.toString());
			}
			else {
				success = false;
				statusMessage.append("Upload failed, response=" + HttpStatus.getStatusText(status)).append(NEW_LINE);
			}
		} catch (IOException e) {
			success = false;
			log("getDownloadSpeedInKbps", e);
		} finally {
			getMethod.releaseConnection();
		}
		// Any non-200 status or I/O error turns the result into -1.
		if (!success) {
			speedInKbps = -1;
		}
		return speedInKbps;
	}
	
	/**
	 * Kilobits per second: KB per millisecond times 1000 times 8; e.g. 512 KB in 1000 ms gives
	 * 4096.
	 */
	private static double getSpeedInKbps(long dataSizeInKB, double timeInMilliSeconds) {
		return (1000.0/timeInMilliSeconds) * dataSizeInKB * 8;
	}
	
	/**
	 * The JVM temp directory, or the working directory when the property is unset.
	 */
	public static String getTempDir() {
		return System.getProperty(TEMP_DIR_PROPERTY, DEFAULT_TEMP_DIR);
	}
	
	//writes dataSizeInKB of random content and closes the stream
	public static void fillInJunkData(OutputStream oStream, final int dataSizeInKB) throws IOException {
		final int DEFAULT_BUFFER_SIZE = 4 * 1024;
		byte[] packet = new byte[DEFAULT_BUFFER_SIZE] ;
		// One random 4 KB block is generated and written repeatedly, so the content repeats every
		// 4096 bytes.
		Random random = new Random();
		random.nextBytes(packet);
		BufferedOutputStream out = new BufferedOutputStream(oStream);
		// Only whole 4 KB blocks are written: 10 KB gives 2 blocks, 8192 bytes, and anything under
		// 4 KB writes nothing.
		long iterationsCount = (dataSizeInKB * 1024)/DEFAULT_BUFFER_SIZE;
		for(long i = 0; i < iterationsCount; i++) {
			out.write(packet);
			out.flush();
		}
		// Closing the buffer also closes the caller's stream.
		out.close();
	}
	
	/**
	 * Writes a temp file of junk data, uploads it through the normal upload path and returns the
	 * measured time, or -1 when creating, uploading or a non-200 response fails. Once the temp
	 * file exists it is deleted on every exit.
	 */
	public static long getUploadTimeInMilliSeconds(final int dataSizeInKB) {
		File tempFile = null;
		long uploadTime = -1;
		ZipAndUploadResult result = null;		
		final String METHOD_NAME = "getUploadTimeInMilliSeconds";
		try {
			tempFile = File.createTempFile("upload", "test", new File(getTempDir()));
			fillInJunkData(new FileOutputStream(tempFile), dataSizeInKB);
			result = uploadFile(tempFile.getAbsolutePath());
			if(result.success) {
				uploadTime = result.getTimeInMilliSeconds();
			}
		} catch (IOException e) {
			log("getUploadTimeInMilliSeconds", e);
		} finally {
			if(tempFile != null) {
				if(tempFile.delete()) {
					log("getUploadTimeInMilliSeconds", "temp file deleted " + tempFile.getAbsolutePath());
				} else {
					log("getUploadTimeInMilliSeconds", "unable to delete the temp file " + tempFile.getAbsolutePath());
				}
			}
		}
		return uploadTime;
	}
	
	/**
	 * Same flow as getUploadTimeInMilliSeconds but returns kilobits per second from the requested
	 * size; e.g. 1024 KB uploaded in 2000 ms gives (1000 / 2000) * 1024 * 8 = 4096. Returns -1 on
	 * any failure.
	 */
	public static int getUploadSpeedInKbps(final int dataSizeInKB) {
		int speed = -1;
		File tempFile = null;
		ZipAndUploadResult result = null;		
		final String METHOD_NAME = "getUploadSpeedInKbps";
		try {
			tempFile = File.createTempFile("upload", "test", new File(getTempDir()));
			fillInJunkData(new FileOutputStream(tempFile), dataSizeInKB);
			result = uploadFile(tempFile.getAbsolutePath());
			if(result.success) {
				speed = (int)getSpeedInKbps(dataSizeInKB, result.getTimeInMilliSeconds());
			}
		} catch (IOException e) {
			log("getUploadSpeedInKbps", e);
		} finally {
			if(tempFile != null) {
				if(tempFile.delete()) {
					log("getUploadSpeedInKbps", "temp file deleted " + tempFile.getAbsolutePath());
				} else {
					log("getUploadSpeedInKbps", "unable to delete the temp file " + tempFile.getAbsolutePath());
				}
			}
		}
		return speed;
	}

	/**
	 * Debug-level logging under this class name; the exception overload below logs at error level
	 * with the stack trace.
	 */
	public static void log(String methodName, String message) {
		Log.debug(CLASS_NAME, methodName, message);
	}
	
	private static void log(String methodName, Exception e) {
		Log.error(CLASS_NAME, methodName, e.getMessage(), e);
	}
	
	/**
	 * Maps the usual outcomes of a concurrent task to log levels: execution failures, interrupts
	 * and cancellations are logged at debug, anything else at error with its stack trace.
	 */
	public static void processError(String methodName, Throwable e) {
		if(e instanceof ExecutionException) {
			log(methodName, "Error in executing test cases: " + e.getMessage());
		} else if (e instanceof InterruptedException) {
			log(methodName, "Got interrupted: " + e.getMessage());
		} else if (e instanceof CancellationException) {
			log(methodName, "Cancel request recieved. Aborting test case import.");
		} else {
			Log.error(CLASS_NAME, methodName, e);
		}
	}
	
	/**
	 * This deletes a file if file is older than cutOfTime, and deletes a directory if it is empty and deleteDirIfEmpty is set
	 * @param file
	 * @param cutOfTime
	 * @param deleteDirIfEmpty
	 */
	private static void delete(File file, Date cutOfTime, boolean deleteDirIfEmpty){
		// A directory is removed when empty (with the flag set) or older than the cutoff;
		// File.delete fails on a non-empty directory, so an old directory still holding files is
		// only logged as not deleted.
		if((deleteDirIfEmpty && (file.isDirectory()) && file.list().length == 0) || file.lastModified() < cutOfTime.getTime()){
			if(file.delete()){
				log("delete", "successfully deleted "+file.getAbsolutePath());
			}
			else{
				log("delete", "unable to delete "+file.getAbsolutePath());
			}
		}
	}
	
	//deletes the file if it is older than cutOfTime, or the directory if it is empty
	private static void delete(File file, Date cutOfTime){
		delete(file, cutOfTime, true);
	}
	
	  /**
	   * Deletes files under inputDir whose last modified date is older than cutOfTime, keeping inputDir itself.
	   * @param inputDir
	   * @param cutOfTime
	   */
	  public static void deleteOlderFiles(String inputDir, Date cutOfTime){
	      // false keeps the top directory even when this pass empties it.
	      deleteOlderFiles(inputDir, cutOfTime, false);
	  }
	  
	  /**
	   * This recursively visits the directories and deletes the files which are older than cutOfTime, and the directories which are empty or older than cutOfTime.
	   * @param inputDir
	   * @param cutOfTime
	   * @param deleteInputDir
	   */
	  public static void deleteOlderFiles(String inputDir, Date cutOfTime, boolean deleteInputDir){
	    File file = new File(inputDir);
	    if(file.exists()){
	      if(file.isDirectory()){
	        // Children are handled first, so a subdirectory emptied by this pass can itself be
	        // removed right after.
	        for(String fileName:file.list()){
	          File currentFile  = new File(file, fileName);
	          if(currentFile.isDirectory()){
	        	  // Subdirectories always pass true, so empty or old ones are removed once their
	        	  // contents are handled.
	        	  deleteOlderFiles(currentFile.getAbsolutePath(), cutOfTime, true);
	          }
	          else{
	        	  delete(currentFile, cutOfTime);
	          }
	        }
	        if(deleteInputDir){
	          delete(file, cutOfTime);
	        }
	      }
	      else{
	    	  // A plain file path is deleted if older than the cutoff, whatever deleteInputDir
	    	  // says.
	    	  delete(file, cutOfTime);
	      }
	    }
	    else{
	      log("deleteOlderFiles", "given inputDir "+inputDir + " doesn't exists. Ignoring the request");
	    }
	  }
	  
	  /**
	   * Logs in with the given application credentials and loads that user's properties into the
	   * shared PropertyFile. The order matters: a login session opens from the DB_* system
	   * properties, the profile's database password is stored as the DB_Password system property,
	   * and only then is the user session opened with it. Any failure is logged and reported as
	   * false.
	   */
	  public static boolean initializePropertiesFile(String appUser, String appPassword) {
			boolean status = true;
			final String METHOD_NAME = "initializePropertiesFile";
			
			try {
				SessionFactory.initLoginSession(System.getProperty("DB_Driver"),
						System.getProperty("DB_URL"), System.getProperty("DB_LoginUser"), System
								.getProperty("DB_LoginPassword"));
				
				UserProfile userProfile = UserProfile.login(appUser, appPassword);			
	
				// A null profile means the login was refused; the exception is caught below and
				// becomes false.
				if (userProfile == null) {
					throw new InvalidUserException(InvalidUserError.invalid_user_or_password_error);
				}
	
				// populate the dbPassword in userProfile into java's System properties.
				String dbPassword = userProfile.getDbPassword();
				System.setProperty("DB_Password", dbPassword);
	
				SessionFactory.initUserSession(System.getProperty("DB_Driver"), System.getProperty("DB_URL"),
						System.getProperty("DB_User"), System.getProperty("DB_Password"));
	
				IDataSource userSession = SessionFactory.getUserSession();
				userSession.prepareUserProfile(userProfile);
				
				PropertyFile.getInstance().init(userProfile.getUserProperties());				
				// Set after init, so Root ends up holding the system property value.
				PropertyFile.getInstance().setProperty("Root", System.getProperty("jboss.root.dir"));

				
				Log.info(CLASS_NAME, METHOD_NAME, "PropertyFile initialised using user: " + appUser + NEW_LINE +
									PropertyFile.getInstance().toString());
				
			} catch (Exception e) {
				log(METHOD_NAME, e);
				status = false;
			}
			return status;
		}
		
		public static String getSupportToolsHelpURL() {
			return HTTPS_SCHEME + "://" + getHostAddress()
					+ PropertyFile.getInstance().getProperty(SUPPORT_TOOLS_HELP_URL_KEY_NAME, DEFAULT_SUPPORT_TOOLS_HELP_URL);
		}
		
		/**
		 * Same page with the network test anchor appended; the method below adds the log
		 * extraction anchor.
		 */
		public static String getNetworkTestHelpURL() {
			return getSupportToolsHelpURL() + "#NetworkTestHelp";
		}
		
		public static String getExtractLogsHelpURL() {
			return getSupportToolsHelpURL() + "#ExtractLogsHelp";
		}
		
		/**
		 * Sub id of the profile held by the connection singleton, or empty when none is set; used
		 * in zip names and in Constants.MAGIC_PREFIX.
		 */
		public static String getUserId() {
			final UserProfile uProfile = ZConnection.getInstance().getUserProfile();
			return  (uProfile == null ? "" : uProfile.getSubId());			
		}
		
		/**
		 * This is used to get the user ids of all users connected to the server.
		 * @return Set containing user ids of users currently logged in.
		 */
		static Set<String> getLoggedInUserIds() {
			final UserMetrics userMetrics = UserMetricsSource.getUserMetricsSource().getUserMetrics();
		    return userMetrics.getTable().keySet();		    
		}

		//IP address and canonical host name of the local machine
		public static String getIPorHostName() {
			String ipOrHostName = "";
			try {
				ipOrHostName = InetAddress.getLocalHost().getHostAddress() +  " (" + InetAddress.getLocalHost().getCanonicalHostName() + ")"; 
			} catch (UnknownHostException unknownHostException) {
				log("getIPorHostName", unknownHostException);
			}
			return ipOrHostName;
		}
		
		/**
		 * Replaces the file's content with data in the platform default charset; returns false on
		 * a write error, which is logged.
		 */
		public static boolean writeToFile(File file, String data) {
			boolean status = true;
			FileWriter writer = null;
			try {
				writer = new FileWriter(file);
				writer.write(data);
			} catch(IOException e) {
				status = false;
				log("writeToFile", e);
			} finally {
				closeResouce(writer);
			}
			return status;
		}
		
		/**
		 * Closes each argument in turn; a failure on one is logged and the rest are still closed.
		 */
		public static void closeResouces(Object...objects) {
			for(Object object : objects) {
				closeResouce(object);
			}
		}
		
		/**
		 * Closes streams, sockets, server sockets and readers, logging instead of throwing any
		 * failure; an unsupported type raises UnsupportedOperationException, which the same catch
		 * logs, so callers never see an exception. Null is logged and ignored.
		 */
		public static void closeResouce(Object o) {
			try {
				if(o != null) {
					if(o instanceof OutputStream) {
						((OutputStream)o).close();
					} else if(o instanceof InputStream) {
						((InputStream)o).close();
					} else if(o instanceof Socket) {
						((Socket)o).close();
					} else if(o instanceof ServerSocket) {
						((ServerSocket)o).close();
					} else if(o instanceof BufferedReader) {
						((BufferedReader)o).close();
					} else if(o instanceof FileWriter) {
						((FileWriter)o).close();
					} else {
						throw new UnsupportedOperationException("unable to close resource " + o);
					}
				} else {
					log("closeResouce", "request received to close null resouce");
				}
			} catch (Exception e) {
				log("closeResouce", e);
			}
		}

		/**
		 * Reads the static VERSION field of a class looked up by name; if that fails or is blank,
		 * the first line of a classpath resource is used, and unknown when both give nothing.
		 */
		public static String getAldavioVersion() {
			String version = null;
			try {
				Class verClass = Class.forName("com.indigo.main.Version");
				Field verField = verClass.getField("VERSION");
				version = (String)verField.get(null);
			} catch(Exception e) {
				log("getAldavioVersion", e);
			}
			if(org.apache.commons.lang.StringUtils.isBlank(version)) {
				final String fileName = "/.vconf.pts";
				InputStream inputStream = null;
				BufferedReader reader = null;
				try {
					// A missing resource yields null here; the reader constructor then throws,
					// which is logged, and the version stays blank.
					inputStream = SupportUtilities.class.getResourceAsStream(fileName);
					reader = new BufferedReader(new InputStreamReader(inputStream));
					version = reader.readLine();
				} catch (Exception e) {
					log("getAldavioVersion", e);
				} finally {
					closeResouces(inputStream, reader);
				}
				if(org.apache.commons.lang.StringUtils.isBlank(version)) {
					version = "unknown";
				}
			}
			return version;
		}

		
		/**
		 * Three byte counts from Runtime read at the moment of the call, in a form getHtmlTable
		 * accepts.
		 */
		public static Properties getMemoryStats() {
			Properties properties = new Properties();
			Runtime runtime = Runtime.getRuntime();
			properties.setProperty("Free Memory", Long.toString(runtime.freeMemory()));
			properties.setProperty("Max Memory", Long.toString(runtime.maxMemory()));
			properties.setProperty("Total Memory", Long.toString(runtime.totalMemory()));
			return properties;
		}
		
		/**
		   * Takes properties and returns an HTML table
		   * @param properties
		   * @param title
		   * @param keyHeading
		   * @param valueHeading
		   * @return
		   */
		  public static String getHtmlTable(Properties properties, String title, String keyHeading, String valueHeading)
		  {
		    StringBuilder buffer = new StringBuilder();
		    buffer.append("<table border=1>"); //start the table
		    buffer.append("<caption>").append(title).append("</caption>"); //table heading
		    buffer.append("<tr><th>").append(keyHeading).append("</th><th>").append(valueHeading).append("</th></tr>"); //headers;
		    // Rows follow the Properties hash order, not the order in which keys were set.
		    Set<Map.Entry<Object,Object>> entries = properties.entrySet();
		    for(Map.Entry<Object, Object> entry : entries) //iterate over properties table and add rows
		    {
		      buffer.append("<tr><td>").append(entry.getKey()).append("</td><td>").append(entry.getValue()).append("</td></tr>");
		    }
		    buffer.append("</table>");  //end the table
		    return buffer.toString();
		  }
		  
		  /**
		     * Takes a map with String keys and values and returns an HTML table
		     * @param map
		     * @param title
		     * @param keyHeading
		     * @param valueHeading
		     * @return
		     */
		  	public static String getHtmlTable(Map<String, String> map, String title, String keyHeading, String valueHeading)
		    {
		      StringBuilder buffer = new StringBuilder(); 
		      buffer.append("<table border=1>"); //start the table
		      buffer.append("<caption>").append(title).append("</caption>"); //table heading
		      buffer.append("<tr><th>").append(keyHeading).append("</th><th>").append(valueHeading).append("</th></tr>"); //headers;
		      // Row order is whatever the map's entry set gives; a LinkedHashMap keeps insertion
		      // order.
		      Set<Map.Entry<String,String>> entries = map.entrySet();
		      for(Map.Entry<String, String> entry : entries) //iterate over map and add rows
		      {
		        buffer.append("<tr><td>").append(entry.getKey()).append("</td><td>").append(entry.getValue()).append("</td></tr>");
		      }
		      buffer.append("</table>");  //end the table
		      return buffer.toString();
		    }
		
		
		/**
		 * Outcome of a zip, upload or speed test: success flag, message, file path and time in
		 * milliseconds, where -1 means no time was measured. Only action has a setter; the
		 * four-argument constructor and every createInstance leave it null until setAction is
		 * called.
		 */
		public static class ZipAndUploadResult implements Serializable {
			private static final long serialVersionUID = 1L;
			/**
			 * Action names a caller may attach through setAction or the five-argument constructor.
			 */
			public static final String ACTION_UPLOAD_CLIENT_LOGS = "upload";
			public static final String ACTION_SAVE_SERVER_LOGS = "saveServerLogs";
			public static final String ACTION_SAVE_CLIENT_LOGS = "saveClientLogs";			
			private final  boolean success;
			private final  String statusMessage;
			private final  String filePath;
			private long timeInMilliSeconds;
			private String action;

			public ZipAndUploadResult(String action, boolean success, String statusMessage, String filePath, long timeInMilliSeconds) {
				this.success = success;
				this.statusMessage = statusMessage;
				this.filePath = filePath;
				this.timeInMilliSeconds = timeInMilliSeconds;
				this.action = action;
			}
			
			public ZipAndUploadResult(boolean success, String statusMessage, String filePath, long timeInMilliSeconds) {
				this.success = success;
				this.statusMessage = statusMessage;
				this.filePath = filePath;
				this.timeInMilliSeconds = timeInMilliSeconds;
			}
			
			/**
			 * No path and time -1.
			 */
			public static ZipAndUploadResult createInstance(boolean success, String statusMessage) {
				return createInstance(success, statusMessage, null);
			}
			
			public static ZipAndUploadResult createInstance(boolean success, String statusMessage, String filePath) {
				return new ZipAndUploadResult(success, statusMessage, filePath, -1);
			}
			
			/**
			 * Used when a time applies but no file path does.
			 */
			public static ZipAndUploadResult createInstance(boolean success, String statusMessage, long timeInMilliSeconds) {
				return new ZipAndUploadResult(success, statusMessage, null, timeInMilliSeconds);
			}
			
			public static ZipAndUploadResult createInstance(boolean success, String statusMessage, String filename, long timeInMilliSeconds) {
				return new ZipAndUploadResult(success, statusMessage, filename, timeInMilliSeconds);
			}
			
			public String getStatusMessage() {
				return statusMessage;
			}
			
			public boolean isSuccess() {
				return success;
			}
			
			public String getFilePath() {
				return filePath;
			}
			
			public String getAction() {
				return action;
			}
			
			public void setAction(String action) {
				this.action = action;
			}
			
			public long getTimeInMilliSeconds() {
				return timeInMilliSeconds;
			}
			
			@Override
			public String toString() {
				// E.g. Upload Status: Failed Message: ... File: null Time taken: -1ms when neither
				// a file nor a time applies.
				return "Upload Status: " + (success ? "Success" : "Failed") + " Message: " + statusMessage + " File: " + filePath + " Time taken: " + timeInMilliSeconds + "ms";
			}
		}
		
		/**
		 * Various constants used by support tools plugin
		 */
		public static interface Constants {
			/**
			 * Key written by uploadFile as UploadFileSize=<bytes> on the first message line.
			 */
			public static final String UPLOAD_FILE_SIZE = "UploadFileSize";
			public static final String SENDER_PREFIX = "AdminAlgoUser_";
			public static final String RESPONSE_HANDLER = "RFB_ResponseHandler";
			public static final String USER_REFUSED = "Remote user refused!";
			public static final String TIMED_OUT = "Request timed out.";
			
			static public interface Requests {
				public static final String LIST_FILES = "Get_File_List";
				public static final String GET_FILES = "Upload_Selected_Files";
			}
			
			
			/**
			 * Evaluated once when Constants is first initialized, so it holds the user id current
			 * at that moment, empty if none.
			 */
			final static String MAGIC_PREFIX = SupportUtilities.getUserId() + "_RTT_SO_";
			
			/**
			 * Shared generator used by getRandomDataByteArray.
			 */
			public final static Random RANDOM = new Random();
			/**
			 * Thread-safe counter that starts at 1.
			 */
			public final static AtomicInteger ID_GENERATOR = new AtomicInteger(1);
		}

		/**
		 * Keeps the calendar day of originalDate in the default time zone and sets hour, minute
		 * and second, leaving milliseconds as they were. E.g. a time of 09:15:30.250 with (23, 59,
		 * 59) becomes 23:59:59.250 the same day; null stays null.
		 */
		public static Date getModifiedDate(Date originalDate, int h, int m, int s) {
			if (originalDate == null) {
				return null;
			}
			Calendar sCalendar = Calendar.getInstance();
			sCalendar.setTimeInMillis(originalDate.getTime());
			sCalendar.set(Calendar.HOUR_OF_DAY, h);
			sCalendar.set(Calendar.MINUTE, m);
			sCalendar.set(Calendar.SECOND, s);

			return sCalendar.getTime();
		}
		
		 /**
		  * Removes the first occurrence of each element, in array order, then trims.
		  */
		 private static String removeElements(String value, String elements[]) {
			 for (String subString : elements) {
				 if (value.contains(subString)) {
					 value = org.apache.commons.lang.StringUtils.replaceOnce(value, subString, "");
				 }
			 }
			 return value.trim();
		 }
		 
		 /**
		  * Formats e.g. 3,605,000 ms as 0 d 1 h 0 m 5 s 0 ms; with suppression "0 d", " 0 m" and "
		  * 0 ms" are each removed once, while " 0 h" and " 0 s" are absent, leaving 1 h 5 s.
		  */
		 public static String formatDuration(long durationMillis, boolean suppressZeroElements) {
			 String duration = DurationFormatUtils.formatDuration(durationMillis, "d' d 'H' h 'm' m 's' s 'S' ms", false);
			 String elements[] = {"0 d", " 0 h", " 0 m", " 0 s", " 0 ms"};
			 if(suppressZeroElements) {
				 duration = removeElements(duration, elements);
			 }
			 return duration;
		 }
		 
		 /**
		  * Builds a Swing tree of FileInfo nodes: a directory becomes a node under root, or the
		  * root itself when root is null, holding its subdirectories first and then its accepted
		  * files, each group newest first. A single file is added under root when accept passes;
		  * no date filter applies here.
		  */
		 public static DefaultMutableTreeNode addNodes(DefaultMutableTreeNode root, File file) {
			 if (file.isDirectory()) {
			 	DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new FileInfo(file));
				 if (root != null) {
					 root.add(childNode);
					 } else {
						 root = childNode;
					 }
				 
				 File [] files = file.listFiles();
				 // Sorted once, newest first, so both loops below keep that order.
				 Arrays.sort(files, new FilesComparator.LastModifiedComparator(FilesComparator.Order.DESCENDING));
				 
				 for(File currentFile : files) {
					 // Every subdirectory gets a node, even one with no accepted files.
					 if(currentFile.isDirectory()) {
						 addNodes(childNode, currentFile);
					 }
				 }
				 
				 for(File currentFile : files) {
					 if(currentFile.isFile()) {
						 if(accept(currentFile, null, null)) {
							 childNode.add(new DefaultMutableTreeNode(new FileInfo(currentFile)));
						 }
					 }
				 }
				 
			 } else {
				 // A file passed directly requires a non-null root to attach to.
				 if(accept(file, null, null)) {
					 root.add(new DefaultMutableTreeNode(new FileInfo(file)));
				 }
			 }
			 return root;
		 }
		 
		 /**
		 * Serializes given object and returns byte array.
		 * 
		 * @param object
		 * @return byte array output steam created from given object
		 */
		
		public static byte[] serialize(Object object) {
			// Null becomes a plain Object so the output is still a complete XML document.
			if (object == null) {
				object = new Object();
			}
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(byteOut));
			encoder.writeObject(object);
			// close finishes the XML document and flushes the buffer into byteOut, so it must come
			// before the bytes are taken.
			encoder.flush();
			encoder.close();
			return byteOut.toByteArray();
		}

		/**
		 * De-serializes object from the bytes available from the InputStream.
		 * 
		 * @param inStream
		 *            InputStream object
		 * @return De-serialized object.
		 */
		public static Object deserialize(final InputStream inStream) {
			// Reads one object from the XML stream; closing the decoder also closes inStream.
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(inStream));
			Object deSerializedObject = decoder.readObject();
			decoder.close();
			return deSerializedObject;
		}
		
		public static double roundTwoDecimals(double number) 
		{
			// Formats with at most two decimals using DecimalFormat's default half-even rounding
			// and parses the text back, e.g. 3.14159 gives 3.14 and 2.5 stays 2.5.
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			return Double.valueOf(twoDForm.format(number));
		}
		
		public static byte[] getRandomDataByteArray(int sizeInKB) {
			// sizeInKB times 1024 bytes, e.g. 4 gives 4096, filled from the shared
			// Constants.RANDOM.
			byte[] randomData = new byte[sizeInKB * 1024];	//converting sizeInKB to Bytes
			Constants.RANDOM.nextBytes(randomData);
			return randomData;
		}
		
		/**
		 * Returns List of files that are last modified among same types of extensions.
		 * 
		 * e.g. For given file name "D://sometest" - the dir structure looks like
		 * -sometest
		 * 	--test1.log
		 * 	--test2.log
		 * 	--test1.log.lck
		 *  --test2.log.lck
		 *  --some.trc
		 *  
		 *  Here the result will be test2.log and some.trc.
		 * 
		 * @param fileName
		 * 	-- can be either folder or file name
		 * @return
		 */
		private static List<String> getLastModifiedFileNames(String fileName) {
			List<String> lastModifiedFilePaths = new ArrayList<String>();
			OneToManyMap<String, File> extToFilesMap = new OneToManyMap<String, File>();
			ArrayList<File> filesList = new ArrayList<File>();
			fileName = fileName.trim();
			File tmpFile  = new File(fileName);
			if(tmpFile.isDirectory()) {
				// getFiles(File) returns only files modified today at any depth, so the pick below
				// is among today's files.
				File[] tmpFiles = getFiles(tmpFile);
				filesList.addAll(Arrays.asList(tmpFiles));
				for(File file : tmpFiles) {
					// Lock files are left out before grouping.
					if(file.getAbsolutePath().endsWith(LOCK_FILE_EXTENSION)) {
						continue;
					}
					// Grouped by extension alone across all subdirectories; a file with no
					// extension falls in the empty-extension group.
					String fileExt = FilenameUtils.getExtension(file.getName());
					extToFilesMap.put(fileExt, file);
				}
						
				Set<String> keySet = extToFilesMap.keySet();
				for(String key : keySet) {
					final Set<File> files = extToFilesMap.get(key);
					File [] filesArray = files.toArray(new File[0]);
					Arrays.sort(filesArray, new FilesComparator.LastModifiedComparator(FilesComparator.Order.DESCENDING));
					// Every group holds at least one file, so element 0 is its newest after the
					// descending sort.
					lastModifiedFilePaths.add(filesArray[0].getAbsolutePath());
				}
			} else {
				Date lastModifiedTime = new Date(tmpFile.lastModified());
				// A single file is kept only if modified on the current calendar day, with no
				// lock-file check.
				if(DateUtils.isSameDay(lastModifiedTime, new Date())) {
					lastModifiedFilePaths.add(tmpFile.getAbsolutePath());
				}
			}
			return lastModifiedFilePaths;
		}
		
		
		/**
		 * Recursively lists files modified on the current local calendar day, entering every
		 * subdirectory whatever its own date; a non-directory argument comes back as a one-element
		 * array without any date check.
		 */
		private static File[] getFiles(File inputDir) {
			ArrayList<File> filesList = new ArrayList<File>();
			if(inputDir.isDirectory()) {
				File[] listFiles = inputDir.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File file) {
						Date date = new Date(file.lastModified());
						// Directories always pass so they can be searched; files must share
						// today's date, so one changed just before midnight yesterday is dropped.
						if(file.isDirectory() || DateUtils.isSameDay(date, new Date())) {
							return true;
						}
						return false;
					}
				});
				for(File file : listFiles) {
					if(file.isDirectory()) {
						File[] files = getFiles(file);
						for(File tmpFile : files) {
							filesList.add(tmpFile);
						}
					} else {
						filesList.add(file);
					}
				}
				return filesList.toArray(new File[0]);
			} else {
				return new File[]{inputDir};
			}
		}
		
		/**
		 * Loads the configs stored under the log extraction preferences path; on any error it is
		 * logged and an empty set is returned.
		 */
		public static Set<Config> getPreferencesConfig() {
			Set<Config> prefsConfigs = new HashSet<Config>();
			try {
				final IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();
				prefsConfigs = configManager.loadConfigs("/Log Extraction Preferences");			
			} catch(Exception e) {
				Log.error("SupportUtilities", "getPreferencesConfig", "Exception occurred while retrieving Log extraction preferences config" + e);
			}
			return prefsConfigs;
		}

}
