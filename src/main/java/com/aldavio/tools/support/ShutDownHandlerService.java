/*
 * Lets an administrator schedule or cancel an exit of this client and show it a message, all
 * through shared objects. After start() records the user id and registers as a listener,
 * handleObject accepts only maps sent from the metrics source to the monitor target.
 * processSharedObject acts only when this user's id is in the "userids" array. At most one exit
 * task is pending at a time, held in timerTask on the shared Timer.
 */
package com.aldavio.tools.support;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;
import com.aldavio.library.util.AbstractService;

import java.awt.EventQueue;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

@Deprecated
public class ShutDownHandlerService extends AbstractService implements ObjectListener{
	private static final String CLASS_NAME=ShutDownHandlerService.class.getName();
	private static final String SERVICE_NAME="SHUTDOWN_HANDLER_SERVICE";
	/**
	 * Cancelled in stop(); a cancelled Timer rejects further schedule calls, so the service cannot
	 * schedule again afterwards.
	 */
	private Timer timer=new Timer();
	private String userID;
	private TimerTask timerTask;

	public ShutDownHandlerService(){
		super("SHUTDOWN_HANDLER_SERVICE", "Shutdown Handler Service", "Automatic");
	}
	
	@Override
	public void handleObject(Object object) {
		if(object instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String,Object> sharedObject = (Map<String,Object>)object;
			String source = (String) sharedObject.get("source");
			String target = (String) sharedObject.get("target");
			if("UserMetricsAlgorithm".equals(source) && "UserMetricsMonitorAlgorithm".equals(target) ){
				processSharedObject(sharedObject);
			}
		}
	}

	
	@Override
	public void start() throws Exception {
		userID=ZConnection.getInstance().getUserProfile().getUserId();
		registerSharedObjectEvents();
		
	}	
	@Override
	public void stop() throws Exception {
		ClientSideProcessor.getInstance().removeObjectListener(this);
		if(timer!=null){
			timer.cancel();
		}
		
	}
	/**
	 * "cancel" drops a pending exit, and a shutdown method that arrives while one is pending is
	 * ignored, but the message is still shown in every matching case. Example: "shutdown5"
	 * schedules System.exit after 5*60*1000 = 300000 ms; any other method starting with "shutdown"
	 * exits with no delay.
	 */
	private void processSharedObject(Map<String,Object> shareObject) {
		String[] userIDs = (String[]) shareObject.get("userids");
		for(int i=0;i<userIDs.length;i++){
			if(userID.equals(userIDs[i])){
				String initiatorid=(String) shareObject.get("initiator");
				String method=(String) shareObject.get("method");
				if("cancel".equals(method)){
					if(timerTask!=null){
						timerTask.cancel();
						timerTask=null;
					}
				}else if(timerTask==null && method.startsWith("shutdown") ){
					long delay=0;
					if("shutdown10".equals(method)){
						delay=10*60*1000;
					}else if("shutdown5".equals(method)){
						delay=5*60*1000;
					}else if("shutdown1".equals(method)){
						delay=1*60*1000;
					}else if("shutdown".equals(method)){
						delay=0;
					}
					timerTask=new TimerTask() {
						@Override
						public void run() {
							System.exit(0);
							
						}
					};
					timer.schedule(timerTask, delay);
				}
				
				String message=(String) shareObject.get("message");
			    Log.info(CLASS_NAME, "messageSend", "message["+message+"] received from user "+initiatorid);
			    showPopup(message);
			    // Returns after the first matching id, so a duplicate id in the list does not show
			    // the message twice.
			    return;
			}
		}
	}
	private void registerSharedObjectEvents() {
		ClientSideProcessor.getInstance().addObjectListener(this);
		
	}

	/**
	 * Dialogs must run on the event thread, so calls from any other thread are posted there again.
	 */
	private void showPopup(final String message) {
		if(!EventQueue.isDispatchThread()){
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					showPopup(message);
				}
			});
			return;
		}
		JOptionPane.showMessageDialog(MainPTSFrame.getInstance(),message,"Administration Message",JOptionPane.INFORMATION_MESSAGE);
		
	}

}
