/*
 * Runs a socket speed test between a receiving side and a sending side that share a small text
 * protocol. launchReceiver keeps one Listener per port and runs it on a cached pool; each Listener
 * hands every accepted socket to its own EchoProcess thread. launchSender submits one Sender per
 * port to a single-thread executor, so ports are tested in turn, and each Sender runs the
 * round-trip, upload or download exchange its TestType picks. A sender's first bytes choose the
 * receiver's mode ("Upload", "Download<n>KB", otherwise echo), and the text DONE ends each data
 * stream.
 */
package com.aldavio.tools.support;

import com.indigo.utils.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * NetworkTester measures the speed at which data is sent to a given host and port. One instance runs as the receiver
 * (listening on port 9876), another as the sender. <br><br>
 * Run the sender with the arguments "/s host dataSizeInKB testType"; any other first argument starts a receiver.
 */
public final class NetworkTester {

	private static final String CLASS_NAME = NetworkTester.class.getName();
	
	private static final int NO_OF_BYTES_IN_ONE_KB = 1024;

	private static final int DEFAULT_DATA_SIZE = 1;

	private static final int DEFAULT_NO_OF_MESSAGES = 10;

	private static final TestType DEFAULT_TEST_TYPE = TestType.CLIENT_BS_CLIENT;
	
	private static final String END_OF_DATA_MESSAGE = "DONE";
	
	private static final String OK_STATUS_MESSAGE = "OK";
	
	private static final String DOWNLOAD_TEST_MARKER = "Download";
	
	private static final String UPLOAD_TEST_MARKER = "Upload";
	
	private static final String DATA_SIZE_KB_MARKER = "KB";

	/**
	 * One thread, so Senders submitted together run one after another in submission order.
	 */
	private static ExecutorService senderService = Executors.newSingleThreadExecutor();

	/**
	 * Gives each Listener its own thread, because a Listener blocks in accept for as long as it
	 * runs.
	 */
	private static ExecutorService listenerService = Executors.newCachedThreadPool();

	/**
	 * Written under the class lock and read by every Listener loop; volatile so a stop set in one
	 * thread is seen by the accepting threads. Only launchReceiver clears it, when it rebuilds
	 * listenerService.
	 */
	private static volatile boolean stopListenerThreads  = false;

	private static volatile boolean stopSenderThreads  = false;

	/**
	 * Keyed by port so each port has at most one Listener; only the synchronized static methods
	 * touch it.
	 */
	private static final Map<Integer, Listener> listenerThreadsMap = new HashMap<Integer, Listener>();

	private static final Random RANDOM = new Random();

	private NetworkTester() {
	}

	/**
	 * This method launches a Sender for uni directional or round trip data delivery.
	 */
	public synchronized static List<Future<TestResult>> launchSender(final String host,
			final int[] ports, final int dataSizeInKB, final int noOfMessages, TestType testType) {

		log("senderService terminated?" + senderService.isTerminated() + ", shutdown?" + senderService.isShutdown());

		// stopSenders shuts the executor down, and a shut-down executor refuses new tasks, so a
		// later launch needs a fresh one.
		if (senderService == null || senderService.isTerminated() || senderService.isShutdown()) {
			log("Initialising the senderService");
			senderService = Executors.newSingleThreadExecutor();
		}

		List<Future<TestResult>> result = new ArrayList<Future<TestResult>>();

		// Bad host or ports submit nothing and return the empty list rather than null.
		if (host == null) {
			log("Host can't be null");
		}

		else if (ports == null || ports.length < 1) {
			log("Please specify at least one port number");
		}

		else {

			for (int port : ports) {
				// Each Future yields the Sender's TestResult, or null when the test threw, because
				// call catches its errors.
				result.add(senderService.submit(new Sender(host, port, dataSizeInKB, noOfMessages, testType)));
			}
		}

		return result;
	}
	
	/**
	 * This method launches a Sender using default settings for data transfer size, no. of messages and test type
	 */
	public synchronized static List<Future<TestResult>> launchSender(final String host,
			final int[] ports) {
		
		// The defaults are 1 KB per message, 10 messages and the round-trip test.
		return launchSender(host, ports, DEFAULT_DATA_SIZE, DEFAULT_NO_OF_MESSAGES, DEFAULT_TEST_TYPE);
		
	}

	/**
	 * This method launches a Receiver.
	 */
	public synchronized static int launchReceiver(final int[] ports) {
		
		log("Start of launchReceiver");
		
		int noOfListeners = 0;

		if (ports == null || ports.length < 1) {
			log("Please specify at least one port number");
		}

		else {

			Listener listener = null;

			for (int port : ports) {
				// A port that already has a Listener is skipped, so repeated calls do not open a
				// second server socket on it.
				if (!listenerThreadsMap.containsKey(port)) {
					log("Creating a listener for Port " + port);
					listener = new Listener(port);
					listenerThreadsMap.put(port, listener);
					log("listenerService terminated?" + listenerService.isTerminated() + ", shutdown?" + listenerService.isShutdown());
					// Rebuilds the pool after stopListeners and clears the stop flag; with the
					// flag still set, the new Listener's loop would end at once.
					if (listenerService == null || listenerService.isTerminated() || listenerService.isShutdown()) {
						log("Initialising the listenerService");
						listenerService = Executors.newCachedThreadPool();
						stopListenerThreads = false;
					}
					listenerService.execute(listener);
				}
			}

			// Counts every entry of ports, including those skipped above.
			noOfListeners = ports.length;

			log("End of launchReceiver");
		}
		
		return noOfListeners;
	}

	/**
	 * This method stops all listener threads previously launched.
	 */
	public synchronized static void stopListeners() {

		// Set before the sockets are closed, so the SocketException that closing raises in accept
		// is logged as a stop rather than reported as an error.
		stopListenerThreads = true;

		for (Iterator<Listener> it = listenerThreadsMap.values().iterator(); it.hasNext();) {
			Listener lThread = it.next();
			// Closing the server socket unblocks accept; removing the entry lets a later
			// launchReceiver listen on the port again.
			SupportUtilities.closeResouce(lThread.getServerSocket());
			it.remove();
		}

		if (listenerService != null) {
			log("about to shutdown listenerService");
			// shutdown interrupts nothing; EchoProcess threads are plain threads outside the pool,
			// so open connections run until they end.
			listenerService.shutdown();
			log("end of shutdown listenerService");
		} else {
			log("listenerService is null");
		}

	}
	
	/**
	 * This method stops all the senders
	 */
	public synchronized static void stopSenders() {

		stopSenderThreads = true;
		
		log("stopSenderThreads " + stopSenderThreads);
		
		if (senderService != null) {
			log("about to shutdown senderService");
			// shutdown lets Senders already queued finish; only new submissions are refused.
			senderService.shutdown();
			log("end of shutdown senderService");
		} else {
			log("senderService is null");
		}
	}
	
	private static void writeEndOfDataMessage(OutputStream os) throws IOException {
		os.write(END_OF_DATA_MESSAGE.getBytes());
		os.flush();
	}
	
	private static void initializePacket(byte[] byteArray) {
		RANDOM.nextBytes(byteArray);
	}

	// element on the client side
	private static class Sender implements Callable<TestResult> {

		private String host = null;

		private int port;
		
		/**
		 * Receives incoming bytes; it is kept apart from packet so that, in the round trip, the
		 * reader thread never overwrites what the writer thread is sending.
		 */
		private byte[] buffer = new byte[NO_OF_BYTES_IN_ONE_KB];
		
		/**
		 * One KB of random bytes, written dataSizeInKB times per message, so each message is
		 * dataSizeInKB KB.
		 */
		private byte[] packet = new byte[NO_OF_BYTES_IN_ONE_KB];
		
		private int dataSizeInKB = DEFAULT_DATA_SIZE;
		
		/**
		 * The two-argument constructor keeps this single message.
		 */
		private int noOfMessages = 1;
		
		private TestType testType = DEFAULT_TEST_TYPE;
		
		public Sender(String host, int port) {
			this.host = host;
			this.port = port;
		}
		
		public Sender(String host, int port, int dataSizeInKB, int noOfMessages, TestType testType) {
			this(host, port);
			this.dataSizeInKB = dataSizeInKB;
			this.noOfMessages = noOfMessages;
			this.testType = testType;
		}
		
		private long getDownloadTime(final OutputStream os, final InputStream is) throws IOException {
			
			// Requests the total size, e.g. 10 messages of 4 KB gives "Download40KB"; EchoProcess
			// reads the number between the marker and "KB" and sends that many 1 KB packets.
			String inputData = DOWNLOAD_TEST_MARKER + (noOfMessages * dataSizeInKB) + DATA_SIZE_KB_MARKER;
			
			os.write(inputData.getBytes());
			os.flush(); 
			
			boolean done = false;
			
			long start = -1;
			long end = -1;
			
			int length = -1;
			
			boolean downloadStarted = false;
			
			StringBuilder received = new StringBuilder();
			
			while(!done) {
				
				length = is.read(buffer);
				
				if(length == -1) {
					throw new EOFException("Connection closed before " + END_OF_DATA_MESSAGE + " was received");
				}
				
				// The clock starts on the first byte received, not when the request is written, so
				// request latency is left out.
				if(!downloadStarted && length > 0) {
					downloadStarted = true;
					start = System.nanoTime();
				}
				
				if(Thread.currentThread().isInterrupted()) {
					log("interrupt request received. Aborting the process...");
					break;
				}
				done = isEndOfDataMessageReceived(received, buffer, length);
				
				if(done) {
					end = System.nanoTime();
					log("Received message " + END_OF_DATA_MESSAGE);
				}
			}
			
			// Time from the first byte to the read that completes DONE, in nanoseconds.
			return (end - start);
		}
		
		private long getUploadTime(final OutputStream os, final InputStream is) throws IOException {
			
			initializePacket(packet);

			long uploadTimeAtReceiver = -1;
			
			// Only the marker is sent; the receiver treats every later byte up to DONE as the
			// upload.
			os.write((UPLOAD_TEST_MARKER).getBytes());
			os.flush(); 
			
			int msgNumber = 1;
			
			// Initiate upload
			
			long endTime = -1;
			
			long startTime = System.nanoTime();
			
			for(; msgNumber <= noOfMessages; msgNumber++) {
				
				for(int i = 0; i < dataSizeInKB; i++) {
					os.write(packet);
					os.flush();
				}
				
				if(Thread.currentThread().isInterrupted()) {
					log("interrupt request received. Aborting the process...");
					break;
				}
			}
			
			writeEndOfDataMessage(os);
			
			// wait for status
			
			@SuppressWarnings("unused")
			int length = is.read(buffer);
			
			String responseData = convertByteArrayToString(buffer);
			
			// Without OK in the reply the method returns -1.
			if(responseData.contains(OK_STATUS_MESSAGE)) {
				
				endTime = System.nanoTime();
				
				long uploadTimeAtSender = endTime - startTime;
				
				// For a reply such as "52000000OK" this takes "52000000", the receiver's own
				// first-byte-to-DONE time.
				String timeString = responseData.substring(0, responseData.indexOf(OK_STATUS_MESSAGE));
				
				try {
					uploadTimeAtReceiver = Long.parseLong(timeString);
				} catch(NumberFormatException e) {
					log("Unable to parse upload time + " + e.getMessage());
					// Falls back to the sender's elapsed time, which also covers waiting for the
					// reply.
					uploadTimeAtReceiver = uploadTimeAtSender;
				}
				
				log("upload time at Sender: " + uploadTimeAtSender + " , upload time at Receiver:" + uploadTimeAtReceiver);
			}
			
			return uploadTimeAtReceiver;
		}
		
		private long getRoundTripTime(final OutputStream os, final InputStream is) throws IOException {
			
			initializePacket(packet);
			
			long roundTripTime = 0;
			
			final long start = System.nanoTime();
			long end = -1; 
			
			final StringBuilder received = new StringBuilder();
			
			// Writing and reading run on separate threads because the receiver echoes each chunk
			// back; a single thread could leave echoes unread until the socket buffers fill and
			// both ends stall.
			Thread writeProcess = new Thread(
					new Runnable() {
						
						public void run() {
							
							try {
								for(int msgNumber = 1; msgNumber <= noOfMessages; msgNumber++) {
									
									for(int i = 0; i < dataSizeInKB; i++) {
										os.write(packet);
										os.flush();
									}
									
									if(Thread.currentThread().isInterrupted()) {
										log("interrupt request received. Aborting the process...");
										break;
									}
								}
								
								writeEndOfDataMessage(os);
								
							} catch (IOException e) {
								SupportUtilities.processError("writeProcess.run", e);
							}
						}
					});
			
			Thread readProcess = new Thread(
					new Runnable() {
						
						public void run() {
							
							boolean done = false;
							
							while(!done) {
								
								int length = -1;
								
								try {
									// On an IOException length stays -1, so the check below ends
									// the loop.
									length = is.read(buffer);
								} catch (IOException e) {
									SupportUtilities.processError("readProcess.run", e);
								}
								
								if(length == -1) {
									log("Connection lost before " + END_OF_DATA_MESSAGE + " was received. Aborting the process...");
									break;
								}
								
								if(Thread.currentThread().isInterrupted()) {
									log("interrupt request received. Aborting the process...");
									break;
								}
								done = isEndOfDataMessageReceived(received, buffer, length);
								
								if(done) {
									log("Received message " + END_OF_DATA_MESSAGE);
								}
							}
						}
					});
			
			writeProcess.start();
			readProcess.start();
			
			try {
				writeProcess.join();
			} catch (InterruptedException e) {
				SupportUtilities.processError("getRoundTripTime", e);
			}
			
			// The clock stops only after both threads finish, so the time covers sending
			// everything, reading the echo up to DONE, and thread start-up.
			try {
				readProcess.join();
				end = System.nanoTime();
			} catch (InterruptedException e) {
				SupportUtilities.processError("getRoundTripTime", e);
			}
			
			// received keeps the marker once found, so its absence means the reader stopped early;
			// the exception makes call return null.
			if(received.indexOf(END_OF_DATA_MESSAGE) == -1) {
				throw new EOFException("Connection closed before " + END_OF_DATA_MESSAGE + " was received");
			}
			
			roundTripTime = end - start;
			
			return roundTripTime;
		}
		
		private long measureTimeTakenForTest(final OutputStream os, final InputStream is) throws IOException {
			
			long time = -1;
			
			// A TestType not listed here leaves the time at -1.
			switch(testType) {
			
			case CLIENT_BS_CLIENT:
				
				time = getRoundTripTime(os, is);
				
				break;
				
			case CLIENT_BS:
				
				time = getUploadTime(os, is);
				
				break;
				
			case BS_CLIENT:
				
				time = getDownloadTime(os, is);
				
				break;
			}
			
			return time;
		}
		
		public TestResult call() throws Exception {
			
			TestResult tResult = null;

			Socket socket = null;

			OutputStream os = null;
			
			InputStream is = null;
			
			try {
				
				log("Contacting " + host + ":" + port + ".");
				socket = new Socket(host, port);
				log("Connected to " + host + ":" + port + ".");

				os = socket.getOutputStream();
				
				is = socket.getInputStream();
				
				long timing = measureTimeTakenForTest(os, is);
				
				// The current time becomes the result's date, and the unit tells how to read the
				// nanosecond timing.
				tResult = TestResult.createInstance(testType, new Date(), dataSizeInKB,
						noOfMessages, TimeUnit.NANOSECONDS, timing);
				
				log("Round trip time for " + dataSizeInKB + " KB data transfer on port " + port + ": " + timing + " ms.");
				
			}  catch(Exception t) {
				// Any failure is reported and call returns null; the finally block closes the
				// streams and socket either way.
				SupportUtilities.processError("call", t);
			} finally {
				SupportUtilities.closeResouces(os, is, socket);
			}

			return tResult;
		}
	}

	//element on the server side
	private static class EchoProcess implements Runnable {

		private byte[] packet = new byte[NO_OF_BYTES_IN_ONE_KB];
		
		private Socket socket;

		private EchoProcess(Socket s) {
			socket = s;
		}

		public void run() {

			log("Accepted connection on port " + socket.getLocalPort() + ".");
			
			InputStream is = null;
			
			OutputStream os = null;
			
			try {
			
				is = socket.getInputStream();
	
				os = socket.getOutputStream();
	
				boolean done = false;
				
				StringBuilder received = new StringBuilder();
				
				// The first read decides the mode; its bytes are handled again below when the mode
				// is echo.
				int length = is.read(packet);
				
				// first initiate the mode of test, download or upload
				
				String startData = convertByteArrayToString(packet);
				
				boolean uploadTest = startData.startsWith(UPLOAD_TEST_MARKER);
				
				boolean downloadTest = startData.startsWith(DOWNLOAD_TEST_MARKER);
				
				int sizeInKB = 0;
				
				if(downloadTest) {
					
					int startIndex = DOWNLOAD_TEST_MARKER.length();
					
					// For "Download40KB": the marker is 8 characters, "KB" starts at index 10, and
					// substring(8, 10) is "40".
					int endIndex = startData.indexOf(DATA_SIZE_KB_MARKER);
					
					try {
						
						sizeInKB = Integer.parseInt(startData.substring(startIndex, endIndex));
					
					} catch(NumberFormatException e) {
					
						SupportUtilities.processError("EchoProcess.run", e);
						
						// An unreadable size sends no data, only DONE.
						sizeInKB = 0;
					}
					
					// The request bytes are no longer needed, so the same array becomes the random
					// packet that is sent.
					initializePacket(packet);
					
					for(int i = 0; i < sizeInKB; i++) {
						os.write(packet);
						os.flush();
					}
					
					writeEndOfDataMessage(os);
					
					// no more processing need to be done
					
					return;
				}
				
				else if(uploadTest) {
					
					boolean uploadStarted = false;
					
					long start = -1;
					long end = -1;
					
					while(!done) {
						
						// The clock starts once the marker read returned bytes, just before the
						// first data read.
						if(!uploadStarted && length > 0) {
							uploadStarted = true;
							start = System.nanoTime();
						}
						
						length = is.read(packet);
						
						if(length == -1) {
							log("Disconnected on port " + socket.getLocalPort() + ".");
							return;
						}
						
						done = isEndOfDataMessageReceived(received, packet, length);
						
						if(done) {
							end = System.nanoTime();
							log("Received message " + END_OF_DATA_MESSAGE);
						}
					}
					
					long uploadTime = end - start;
					
					// send the status back 
					os.write((uploadTime + OK_STATUS_MESSAGE).getBytes());
					
					os.flush();
					
					// no more processing need to happen
					
					return;
				}
				
				while(!done) {
					
					// The echo writes each chunk at the top of the next pass, starting with the
					// first read; the chunk holding DONE is not echoed, and DONE is written on its
					// own below.
					if (length > 0) {
						os.write(packet, 0, length);
						os.flush();
					}
					
					length = is.read(packet);
					
					if(length == -1) {
						log("Disconnected on port " + socket.getLocalPort() + ".");
						return;
					}
					
					done = isEndOfDataMessageReceived(received, packet, length);
					
					if(done) {
						log("Received message " + END_OF_DATA_MESSAGE);
						writeEndOfDataMessage(os);			
					}
				}
			} catch(IOException t) {
				SupportUtilities.processError("EchoProcess.run", t);
			} finally {
				SupportUtilities.closeResouces(os, is, socket);
			}
		}
	}

	private static class Listener implements Runnable {

		private int port;

		private ServerSocket serverSocket;

		public int getPort() {
			return port;
		}

		private ServerSocket getServerSocket() {
			return serverSocket;
		}

		public Listener(int port) { 
			this.port = port;
		}

		public void run() {

			try {

				log("Opening port " + port + ".");
				// The server socket is opened on the pool thread, and stopListeners closes it
				// through getServerSocket.
				serverSocket = new ServerSocket(port);
				log("Listening on port " + port + ".");

				while (!stopListenerThreads) {
					// Each accepted connection gets its own thread outside listenerService; the
					// loop checks the stop flag only between accepts.
					new Thread(new EchoProcess(serverSocket.accept())).start();
				}
			}

			catch (IOException e) {
				
				// Closing the socket during a stop makes accept throw SocketException, so that
				// case is only logged.
				if(stopListenerThreads && e instanceof SocketException) {
					log("Ignoring socket Exception as this might have caused by stopListenerThreads request " + e.getMessage());
				} else {
					SupportUtilities.processError("Listener.run", e);	
				}
				
			} finally {

				SupportUtilities.closeResouce(serverSocket);
				
				log("server socket closed");
			}
		}
	}

	private static String convertByteArrayToString(byte[] byteArrayData) {
		String convertedString = null;
		try {
			// ISO-8859-1 maps each byte to exactly one char, so character positions match byte
			// positions and arbitrary random bytes convert without loss.
			convertedString = new String(byteArrayData, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			SupportUtilities.processError("convertByteArrayToString", e);
			convertedString = new String(byteArrayData);
		}
		return convertedString;
	}
	
	/**
	 * Looks at the length bytes just read, after the last characters kept in received from the reads before, so that
	 * an end marker split across two reads is found and what an earlier read left in the buffer is not.
	 * received keeps the marker once it is found.
	 */
	private static boolean isEndOfDataMessageReceived(StringBuilder received, byte[] byteArrayData, int length) {
		received.append(convertByteArrayToString(Arrays.copyOf(byteArrayData, length)));
		if(received.indexOf(END_OF_DATA_MESSAGE) != -1) {
			return true;
		}
		// Keeps only the last three characters, enough to complete a marker split across reads.
		// E.g. "xxxxDON" (length 7) drops 7 - 4 + 1 = 4 characters, leaving "DON", and a next read
		// starting with "E" yields "DONE".
		received.delete(0, Math.max(0, received.length() - END_OF_DATA_MESSAGE.length() + 1));
		return false;
	}
	
	private static boolean contains(byte[] byteArrayData, String stringToBeSearchedFor) {
		return convertByteArrayToString(byteArrayData).indexOf(stringToBeSearchedFor) != -1;
	}
	
	private static void log(String msg) {
		Log.debug(CLASS_NAME, "", msg);
	}

	public static void main(String[] args) throws Exception {

		// Sender and receiver both use port 9876.
		int[] ports = new int[] { 9876 };
		
		if (args[0].equalsIgnoreCase("/s")) {
			
			 // args[2] is the size in KB and args[3] must be a TestType constant name exactly,
			 // since valueOf is case-sensitive.
			 List<Future<TestResult>> futuresList = launchSender(args[1], ports, Integer.parseInt(args[2]), DEFAULT_NO_OF_MESSAGES, TestType.valueOf(args[3]));
			
			 // Blocks until the Sender finishes; the result is null if the test failed.
			 TestResult result = futuresList.get(0).get();
			 
			 // Shutting down the single-thread executor lets its idle worker end.
			 stopSenders();
			 
			 log("Final Result:" + result);
		
		} else {
			
			// Returns at once; the Listener threads keep running and accepting.
			launchReceiver(ports);
		}
	}
}
