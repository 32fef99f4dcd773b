/*
 * Lets a remote sender, through the request manager, browse and collect files under the client
 * root directory. One shared instance registers a handler for each of the two request names under
 * the current user id. Each handler runs its work on a single-thread executor while the caller
 * blocks on the result. Both requests first pass a permission step (admin override, a saved
 * preference or a timed yes/no dialog) that also reports its outcome as a shared object. A listing
 * returns a serialized node tree, and an upload zips the accepted paths and returns the upload
 * result.
 */
package com.aldavio.tools.support;

import com.indigo.main.AlgorithmManager;
import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.utils.Log;
import com.indigo.utils.Required;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.util.comm.requestresponse.DefaultHandlerListenerRegistry;
import com.aldavio.util.comm.requestresponse.Request;
import com.aldavio.util.comm.requestresponse.RequestHandler;
import com.aldavio.util.comm.requestresponse.RequestManager;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class RemoteFileRequestHandler extends DefaultHandlerListenerRegistry {
	private static final String CLASS_NAME = RemoteFileRequestHandler.class.getSimpleName();

	private static final RemoteFileRequestHandler INSTANCE = new RemoteFileRequestHandler();
	
	/**
	 * Time limit in milliseconds for the confirmation dialog, read from properties with 30000 as
	 * the default.
	 */
	private final long TIME_OUT_INTERVAL = PropertyFile.getInstance().getLong("REQUEST_HANDLER_DEFAULT_TIMEOUT_MILLIS", 30000, Required.IGNORE);
	
	private static final File CLIENT_ROOT_FILE = new File(PropertyFile.getInstance().getRootDir());
	
	/**
	 * The register and unregister loops both walk this array, and the dispatch in call() matches
	 * the same two names.
	 */
	private static final String[] handledRequests = {"Get_File_List", "Upload_Selected_Files"};

	/**
	 * Last tree built by a listing request; it is shared by every handler from this instance and
	 * overwritten by each listing.
	 */
	private DefaultMutableTreeNode root;
		
	public static RemoteFileRequestHandler getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Registration runs on a new thread, so the handlers may not be registered yet when this
	 * returns.
	 */
	public void registerRequestHandlers() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(String requestName : handledRequests) {
					RequestManager.getInstance().registerRequestHandler(SupportUtilities.getUserId(), requestName, getRequestHandler(requestName));
				}
			}
		}).start();
	}
	
	public void unregisterRequestHandlers() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(String requestName : handledRequests) {
					RequestManager.getInstance().unregisterRequestHandler(SupportUtilities.getUserId(), requestName);
				}		
			}
		}).start();
	}
	
	/**
	 * Sends on its own thread so the permission step never waits on the send; failures are only
	 * logged as warnings.
	 */
	private void sendSharedObject(final Object object) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					AlgorithmManager.sendSharedObject(object);
				}catch(Throwable e) {
					Log.logException(Log.WARNING, e);
				}
			}
		}).start();
	}
	
	/**
	 * Builds one handler per request name; its fields hold the state of the request in progress so
	 * that cancel() can reach the running work.
	 */
	private RequestHandler getRequestHandler(final String requestName) {
		return new RequestHandler() {
			private Future<Object> future;
			private Future<SupportUtilities.ZipAndUploadResult> zipAndUploadFuture;
			
			private TimedConfirmDialog confirmDialog = new TimedConfirmDialog();
			
			protected volatile boolean cancelled = false;
			
			@Override
			public boolean cancel() throws Exception {
				// The flag is set first so that work the futures can't interrupt still stops at
				// its next checkIfCancelled call.
				cancelled = true;
				
				confirmDialog.cancel();
				
				if(future != null) {
					// Both futures are cancelled without short-circuiting, so the upload task is
					// interrupted even when the outer task has already finished; true means either
					// cancel took effect.
					if(zipAndUploadFuture != null) {
						boolean firstCancel = future.cancel(true);
						boolean secondCancel = zipAndUploadFuture.cancel(true);
						return firstCancel || secondCancel;
					}
					return future.cancel(true);
				}

				return false;
			}

			@Override
			public String getName() {
				return requestName + "_Handler";
			}
			
			@Override
			public Object handleRequest(final Request request) throws Exception {
				final String METHOD_NAME = "handleRequest";
				
				// The same handler serves each request it receives, so the cancel flag and the
				// dialog are reset before new work starts.
				cancelled = false;
				
				confirmDialog.reset();
				
				if(request == null) {
					String message = "Object not found or null";					
					throw new RemoteFileBrowserException(message, null);
				}
				
				LogUtils.logAudit(CLASS_NAME, METHOD_NAME, "Recieved new " + request.getName() + " request from " + request.getSender());
				
				// The executor runs one task, and shutdown() lets its thread end once that task
				// completes; get() blocks this caller, and a failure inside arrives as an
				// ExecutionException.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				future = executor.submit(new Callable<Object>() {
					
					@Override
					public Object call() throws Exception {
						if(requestName.equals("Get_File_List")) {
							return handleListFilesRequest(request);
						}else if(requestName.equals("Upload_Selected_Files")) {
							return handleGetFilesRequest(request);
						}else {
							throw new RemoteFileBrowserException("Request Not Supported", request);
						}
					}
					
				});
				executor.shutdown();
				
				return future.get();
			}
			
			private Object handleListFilesRequest(final Request request) throws InterruptedException, ExecutionException, TimeOutException, IOException {
				final String METHOD_NAME = "handleListFilesRequest";
				
				handleUserPermissions(request);
				
				Object requestData = request.getRequestData();
				
				// Request data is either a plain array of paths relative to the client root or the
				// same array wrapped in an admin request.
				String[] userDirs = null;
				if(requestData instanceof AdminRequestObject) {
					AdminRequestObject adminRequestObject = (AdminRequestObject)requestData;
					userDirs = (String[])adminRequestObject.getUserObject();
				}else {
					userDirs = (String[])requestData;
				}
				
				List<String> userDirList = getUserDirList(userDirs);
				
				// If the root itself survived filtering, every other entry was removed as its
				// child, so the whole root is returned.
				if(userDirList.contains(CLIENT_ROOT_FILE.getCanonicalPath())) {
					LogUtils.logAudit(CLASS_NAME, METHOD_NAME, "User Dir List contains Aldavio client root directory. Returning client root structure.");
					root = SupportUtilities.addNodes(null, CLIENT_ROOT_FILE);
				}else {
					root = new DefaultMutableTreeNode(new FileInfo(CLIENT_ROOT_FILE));
		
					Map<String, DefaultMutableTreeNode> nodeMap = new HashMap<String, DefaultMutableTreeNode>();
		
					for(String entry: userDirList) {
						LogUtils.logAudit(CLASS_NAME, METHOD_NAME, "Including files from: " + entry);
						
						// Example with root /app and entry /app/a/b/logs: the logs subtree is
						// built, the loop wraps it in nodes for b and then a, stops when the
						// parent is /app, and adds a to the root. A later entry /app/a/c finds
						// node a in nodeMap and joins it. Intermediate nodes hold only the
						// directory name string, while the root holds a FileInfo.
						File entryFile = new File(entry);
						DefaultMutableTreeNode entryNode = SupportUtilities.addNodes(null, entryFile);
						DefaultMutableTreeNode tempNode = null;
						// Builds the chain of intermediate directory nodes up to the client root
						while(StringUtils.isNotBlank(entryFile.getParent()) && !entryFile.getParentFile().getCanonicalPath().equals(CLIENT_ROOT_FILE.getCanonicalPath())) {
							entryFile = entryFile.getParentFile();
		
							tempNode = nodeMap.get(entryFile.getPath());
							if(tempNode == null) {
								tempNode = new DefaultMutableTreeNode(entryFile.getName());
							}
		
							tempNode.add(entryNode);
		
							entryNode = tempNode;
		
							nodeMap.put(entryFile.getPath(), entryNode);
						}
		
						// A node that is already under the root is moved to the end by
						// DefaultMutableTreeNode.add, not added twice.
						root.add(entryNode);
					}
				}
				
				// Cancellation is checked before and after serialization, which can take a while
				// for large trees.
				checkIfCancelled();

				byte[] rootInBytes = SupportUtilities.serialize(root);
				
				checkIfCancelled();
				
				return rootInBytes;
			}
			
			private List<String> getUserDirList(String[] userDirs) throws IOException {
				final String METHOD_NAME = "getUserDirList";
				
				List<String> tempList = new ArrayList<String>();
				
				for(String entry : userDirs) {
					if(StringUtils.isNotBlank(entry)) {
						// Each entry is joined to the canonical root before validation, so entries
						// are read as relative paths, and any ".." segments are resolved by the
						// canonical check in isValidEntry.
						entry = CLIENT_ROOT_FILE.getCanonicalPath() + File.separator + entry.trim();
						if(isValidEntry(entry)) {
							if(tempList.contains(entry)) {
								continue;
							}
							
							File userFile = new File(entry);
							String canonicalPath = userFile.getCanonicalPath();
							
							LogUtils.log(CLASS_NAME, "handleListFilesRequest", "User dir: " + canonicalPath);
							
							tempList.add(canonicalPath);
						}
					}
				}
				
				// When no entry passes validation, the whole client root is listed.
				if(tempList.isEmpty()) {
					LogUtils.logAudit(CLASS_NAME, METHOD_NAME, "Property User Dirs not set, defaulting to Aldavio client root directory.");
					tempList.add(CLIENT_ROOT_FILE.getCanonicalPath());
				}
				
				// Removal works on a copy so that the nested loops can keep iterating tempList.
				// Example: with /app/logs and /app/logs/old, the second starts with "/app/logs/"
				// and is dropped, while /app/logs2 is kept because the separator is appended
				// before the prefix test.
				List<String> userDirsList = new ArrayList<String>(tempList);
				for(String thisEntry : tempList) {
					for(String entry : tempList) {
				    	if(!thisEntry.equals(entry) && thisEntry.startsWith(entry.endsWith(File.separator) ? entry : entry + File.separator)) {
				    		LogUtils.log(CLASS_NAME, METHOD_NAME, "Ignoring entry: " + thisEntry + ". Parent directory already included.");
				    		userDirsList.remove(thisEntry);
				    	}
					}
				}
				
				return userDirsList;
			}
			
			// Accepts an existing path whose canonical form equals the client root or lies under
			// it; the added separator stops /app2 from matching root /app. Blank, missing or
			// unresolvable paths give false.
			private boolean isValidEntry(String filePath) {
				if(StringUtils.isBlank(filePath)) return false;

				File file = new File(filePath);
				if(!file.exists()) {
					LogUtils.log(CLASS_NAME, "isValidEntry", "File does not exist! File path: " + filePath);
					return false;
				}
				
				try {
					String fileCanonicalPath = file.getCanonicalPath();
					String rootCanonicalPath = CLIENT_ROOT_FILE.getCanonicalPath();
					
					// Only the client root itself or paths below it are accessible
					if(fileCanonicalPath.equals(rootCanonicalPath) || fileCanonicalPath.startsWith(rootCanonicalPath.endsWith(File.separator) ? rootCanonicalPath : rootCanonicalPath + File.separator)) {
						return true;
					}else {
						LogUtils.log(CLASS_NAME, "isValidEntry", "Access Denied! Cannot access file: " + fileCanonicalPath);
						return false;
					}
				} catch (IOException e) {
					Log.logException(Log.ERROR, e);
					return false;
				}
			}

			// Unlike a listing, these entries are validated as given, without the root prefixed,
			// so they must resolve under the root on their own. Data that is not a Collection
			// yields null.
			private Object handleGetFilesRequest(final Request request) throws InterruptedException, ExecutionException, TimeOutException {
				handleUserPermissions(request);
				
				Object userObject = request.getRequestData();
				if(userObject instanceof AdminRequestObject) {
					userObject = ((AdminRequestObject)userObject).getUserObject();
				}
				
				if(userObject instanceof Collection<?>) {
					List<String> validFiles = new ArrayList<String>();
					for(String entry : (Collection<String>)userObject) {
						if(isValidEntry(entry)) {
							validFiles.add(entry);
						}
					}
					String[] userFiles = validFiles.toArray(new String[0]);
					
					checkIfCancelled();
					
					ExecutorService executor = Executors.newSingleThreadExecutor();
					// cancel() interrupts this future too, and get() blocks until the zip and
					// upload finish.
					zipAndUploadFuture = executor.submit(FilesExtractorDialog.ZipAndUploadTask.createNewTask(null, null, SupportUtilities.getTempDir(), userFiles, true, -1));					
					executor.shutdown();
					
					SupportUtilities.ZipAndUploadResult result = zipAndUploadFuture.get();
					
					checkIfCancelled();
					
					return result;
				}else {
					return null;
				}
			}
			
			// Returns normally only when remote access is allowed, and a refusal throws, which
			// fails the whole request. An admin override skips both the saved preference and the
			// dialog.
			private void handleUserPermissions(final Request request) throws InterruptedException, ExecutionException, TimeOutException {
				final String METHOD_NAME = "handleUserPermissions";
				
				final PermissionsInfoMessage infoMessage = new PermissionsInfoMessage();
				infoMessage.setSender(SupportUtilities.getUserId());
				infoMessage.setReceiver(request.getSender());
				
				checkIfCancelled();
				
				Object requestData = request.getRequestData();
				
				if(requestData instanceof AdminRequestObject) {
					AdminRequestObject adminRequest = (AdminRequestObject)requestData;
					if(adminRequest.isAdminOverride()) {
						String message = "Overriding user permissions, as admin override request received from " + request.getSender();
						LogUtils.logAudit(CLASS_NAME, METHOD_NAME, message);
						infoMessage.setComments(message);
						sendSharedObject(infoMessage);
						return;
					}
				}
				
				final LogsExtractionToolPreferences prefs = FilesExtractorDialog.ZipAndUploadFilesPanel.loadPreferences();
				if(prefs.isAllowRemoteZipAndUpload()) {
					String message = "User allows remote zip and upload (Support Tools Preferences)";
					LogUtils.logAudit(CLASS_NAME, METHOD_NAME, message);
					infoMessage.setComments(message);
					infoMessage.setPreferences(prefs.toString());
					sendSharedObject(infoMessage);
					return;
				}

				
				Object message = "Admin wants to collect log files remotely for investigation.\r\n" +
						 "Do you want to allow remote gathering of logs?";
				
				String title = "Allow remote upload?";
				
				// Blocks this worker thread for up to TIME_OUT_INTERVAL milliseconds; cancel()
				// closes the dialog through confirmDialog.cancel().
				Object choice = confirmDialog.showTimedConfirmDialog(MainPTSFrame.getInstance(), false, 
																	message, title, 
																	JOptionPane.QUESTION_MESSAGE, 
																	JOptionPane.YES_NO_OPTION, 
																	TIME_OUT_INTERVAL);
				
				// Anything other than an explicit YES, including a null result, counts as a
				// refusal.
				if(choice != null && choice instanceof Integer && ((Integer)choice).intValue() == JOptionPane.YES_OPTION) {
					final String comments = "User confirmed to allow remote gathering of log files.";
					
					LogUtils.logAudit(CLASS_NAME, METHOD_NAME, comments);
					
					// Saving the preference and sending the reply run later on the event thread,
					// so the request goes on before the preference is persisted.
					EventQueue.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							prefs.setAllowRemoteZipAndUpload(true);
							FilesExtractorDialog.ZipAndUploadFilesPanel.savePreferences(prefs);
							
							String persistedComments = "User permissions persisted to database.";
							
							LogUtils.logAudit(CLASS_NAME, METHOD_NAME, persistedComments);
							
							infoMessage.setComments(comments + " and " + persistedComments);
							infoMessage.setPreferences(prefs.toString());
							
							sendSharedObject(infoMessage);
						}
					});
				}else {
					LogUtils.logAudit(CLASS_NAME, METHOD_NAME, "User has refused to allow remote gathering of log files.");
					throw new RuntimeException("Remote user refused!");
				}
			}
			
			// Throws an unchecked exception, so it passes through callers without being declared
			// and ends the worker task.
			private void checkIfCancelled() {
				if(cancelled) {
					throw new CancellationException("Aborting... Cancel request recieved.");
				}
			}

			// Handlers compare by name, so two handlers for the same request name are equal and
			// hash alike in collections.
			@Override
			public boolean equals(Object obj) {
				if(this == obj) return true;
				
				if(obj instanceof RequestHandler) {
					RequestHandler otherObject = (RequestHandler)obj;
					
					return (this.getName().equals(otherObject.getName()));
				}
				
				return false;
			}
			
			@Override
			public int hashCode() {
				return this.getName().hashCode();
			}
		};
	}
}
