/*
 * Measures round-trip time by sending a batch of test shared objects over the client connection
 * and waiting until each one comes back through the object listener. call() registers the
 * listener, records each object's id, starts the clock and sends. handleObject removes returning
 * ids; when none remain, it stores the elapsed time, stops and wakes the waiting caller. The
 * stopped flag and the synchronized id list are shared between the calling thread and the listener
 * callbacks, and an instance runs one test because stopped is never reset.
 */
package com.aldavio.tools.support;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class RoundTripTimeTester implements ObjectListener, Callable<TestResult> {
	private static final String CLASS_NAME = RoundTripTimeTester.class.getSimpleName();

	// Start params
	private int randomDataByteArraySizeInKB = 1;
    private int noOfMessages;
	
	// stop params
    private long startTime;
    private long timeInNanoSeconds;
    private volatile boolean stopped = false;

	/**
	 * Ids still awaited; both the listener callbacks and the sending thread change it, hence the
	 * synchronized list.
	 */
	private final List<Integer> testObjects = Collections.synchronizedList(new ArrayList<Integer>());
    
	private RoundTripTimeTester(int objectSizeInKB, int numberOfMessages) {
		randomDataByteArraySizeInKB = objectSizeInKB;
		this.noOfMessages = numberOfMessages;
	}
	
	public static RoundTripTimeTester newInstance(int objectSizeInKB, int noOfMessages) {
		return new RoundTripTimeTester(objectSizeInKB, noOfMessages);
	}
	
	/**
     * Callable.call: returns the result of the test as an object
     */
	@Override
	public TestResult call() throws Exception {
		return doTest();
	}

    private TestResult doTest() {
    	start();
		
		// If every object came back during sending, stopped is already true and the wait is
		// skipped; the loop also guards against spurious wakeups.
		if (!stopped) {
			log("start-waiting for the result");
			synchronized(this) {
				try {
					while(!stopped) {
						wait();
					}
				}catch (Exception e) {
					SupportUtilities.processError("doTest", e);
					Thread.currentThread().interrupt();
					stop();
					return null;
				}
			}
			log("end-waiting for the result");
		}
        
        // If sending stopped early, timeInNanoSeconds stays 0 in the result.
        return TestResult.createInstance(TestType.CLIENT_BS_AS_CLIENT, 
        								 new Date(), 
        								 randomDataByteArraySizeInKB, 
        								 noOfMessages, 
        								 TimeUnit.NANOSECONDS, 
        								 timeInNanoSeconds);
    }

    private void start() {
		registerSharedObjectEvents();
		sendObjects(noOfMessages, randomDataByteArraySizeInKB);
    }
    
    private void registerSharedObjectEvents() {
    	ClientSideProcessor.getInstance().addObjectListener(this);
    }
    
    private void sendObjects(int noOfObjects, int objectSizeInKB) {
    	List<NetworkTestSharedObject> objects = NetworkTestSharedObject.createSharedObjects(noOfObjects, objectSizeInKB);
    	
    	// Ids are recorded before the clock starts and before any send, so an echo that arrives
    	// mid-send is always found.
    	for(NetworkTestSharedObject object : objects) {
    		testObjects.add(object.getId());
    	}
		
    	startTime = System.nanoTime();
    	
    	try {
	    	for(NetworkTestSharedObject object : objects) {
	    		sendSharedObject(object);
	    		
	    		log("Sent shared object " + object);

		    	// Checked after each send, so a cancelled caller ends the batch after the current
		    	// object.
		    	if(Thread.currentThread().isInterrupted()) {
		    		log("cancellation/interrupt request received. Aborting the process...");
		    		stop();
		    	}
		    	
		    	if(stopped) {
		    		log("Stop event received. Aborting sending shared objects");
		    		break;
		    	}
	    	}	
    	}catch(Throwable t) {
    		SupportUtilities.processError("sendObjects", t);
    		stop();
    		throw new IllegalStateException("Unable to send the shared objects", t);
    	}
	}
   
    private static void sendSharedObject(Object object) throws Throwable {
		ZConnection.getInstance().getClientSideConnection().sendObject(object);
	}

	@Override
    public void handleObject(Object object) {
		onSharedObjectEvent(object);
    }

	private void onSharedObjectEvent(Object object) {
		if(object instanceof NetworkTestSharedObject) {
			NetworkTestSharedObject sObject = (NetworkTestSharedObject)object;
			
			log("Received shared object " + sObject);
			
			String value = sObject.toString();
			
			// Only objects whose text starts with the magic prefix count; other test objects are
			// logged and ignored.
			if(value.startsWith(SupportUtilities.Constants.MAGIC_PREFIX)) {
				testObjects.remove(Integer.valueOf(sObject.getId()));
				
				if(isComplete()) {
					// stop() sets stopped before notifyAll, so the waiting loop sees it when it
					// wakes.
					stop();
					synchronized(this) {
						log("Test complete. Notifying listeners");
						this.notifyAll();
					}
				}
			}else {
				log("Received shared object meant for others " + value + ". Ignoring");				
			}
		}else {
			log("Ignoring the shared object " + object);
		}
	}

	private boolean isComplete() {
		if(testObjects.isEmpty()) {
			// The elapsed time is taken at the moment the last id is removed.
			timeInNanoSeconds = System.nanoTime() - startTime;
			return true;
		}else {
			return false;
		}
	}

	private void stop() {
		onStopEvent();
	}
	
	private void onStopEvent() {
		stopped = true;
		testObjects.clear();
		// Removing the listener here means no further callbacks reach this instance once it has
		// stopped.
		unregisterSharedObjectEvents();
	}

	private void unregisterSharedObjectEvents() {
		ClientSideProcessor.getInstance().removeObjectListener(this);
	}
	
	private static void log(String msg) {
		Log.debug(Thread.currentThread().getName() + "-" + CLASS_NAME, "", msg);
	}
	
}
