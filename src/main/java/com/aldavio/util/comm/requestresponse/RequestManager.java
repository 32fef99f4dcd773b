package com.aldavio.util.comm.requestresponse;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.main.AlgorithmManager;
import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.library.util.AbstractService;
import com.aldavio.tools.support.SupportUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton service that receives shared objects from ClientSideProcessor and routes each one by
 * its type. Handlers and listeners registered by name are keyed by receiver plus request name.
 * Entries made for a single request are keyed by that request's id.
 */
public final class RequestManager extends AbstractService implements ObjectListener, IRequestResponseModel
{
    private static final String CLASS_NAME = RequestManager.class.getName();
    
    private static final String SERVICE_NAME = "REQUEST_MANAGER";
    
    /**
     * Built eagerly when the class loads, so the constructor registers this object with
     * ClientSideProcessor before getInstance is first called.
     */
    private final static RequestManager INSTANCE = new RequestManager();
    
    //cached thread pool is preferred since it allows new request handlers to execute at anytime.
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * This one map holds two kinds of key: receiver+name for registered handlers, and request ids
     * for the handlers that took part in that request (used by cancel).
     */
    private Map<String, Set<RequestHandler>> handlerMap;
    private Map<String, Set<ResponseListener>> listenerMap;
    
    private List<IHandlerListenerRegistry> implementors;
    
    /**
     * Set only once at least one class has loaded and registered, and cleared by stop. If every
     * class fails, or the property is blank, a later start runs again.
     */
    private volatile boolean alreadyRun = false;
    
    private RequestManager()
    {       
        super(SERVICE_NAME, "Manages request handlers and response listeners", "Automatic");
        handlerMap = Collections.synchronizedMap(new HashMap<String, Set<RequestHandler>>());
        listenerMap = Collections.synchronizedMap(new HashMap<String, Set<ResponseListener>>());
        implementors = new ArrayList<IHandlerListenerRegistry>();
        ClientSideProcessor.getInstance().addObjectListener(this);
        log("RequestManager","Registered to Listen for Shared Objects");
    }

    public static RequestManager getInstance()
    {
        return INSTANCE;
    }    
    
    /** 
     * This method will register request handlers and response listeners
     * with the request manager on load.  This will allow request handlers and response listeners
     * to be defined in different modules other than the basket server framework.
     * 
     * To set the handlers and listeners, the property REQUEST_MANAGER_HANDLERS_LISTENERS 
     *  should be set to a list of comma delimited classes.  The classes specified
     *  must have a default constructor and implement the IHandlerListenerRegistry Interface.
     */
    public void start ()
    {
        if(executorService.isShutdown())
        {
            // stopped before: take shared objects again, on a new pool
            executorService = Executors.newCachedThreadPool();
            ClientSideProcessor.getInstance().addObjectListener(this);
        }
        
        if(alreadyRun)
        {
            Log.info(CLASS_NAME, "start", "Request Manager already started.");
            return;
        }
        
        String stHandlersListeners = PropertyFile.getInstance().getProperty("REQUEST_MANAGER_HANDLERS_LISTENERS");
        
        if(StringUtils.isBlank(stHandlersListeners))
        {
           Log.info(CLASS_NAME, "start", "Property not set or empty: REQUEST_MANAGER_HANDLERS_LISTENERS" );
           return;
        }
        
        Log.info(CLASS_NAME, "start", "Loaded handlers/listeners: " + stHandlersListeners);
        
        // split drops empty tokens, so ",," or a trailing comma adds no entries. The trim below
        // removes spaces around each class name.
        String[] handlersListeners = StringUtils.split(stHandlersListeners, ",");
  
        for(String className: handlersListeners)
        {
            className = className.trim();
            if(StringUtils.isNotBlank(className))
            {
                try
                {
                  Log.info(CLASS_NAME, "start", "Loading: " + className);   
                  // Each class needs a no-argument constructor reachable by newInstance. Only the
                  // three exceptions caught below are logged, and the loop then moves to the next
                  // class.
                  IHandlerListenerRegistry implementor = (IHandlerListenerRegistry) Class.forName(className).newInstance();
                  implementor.registerRequestHandlers();
                  implementor.registerResponseListners();
                  // Added only after both register calls return, so stop unregisters only the
                  // classes that fully registered.
                  implementors.add(implementor);
                  //to ensure Class name is correct.
                  alreadyRun = true;
                }
                catch (ClassNotFoundException cnfe)
                {
                    Log.logException(Log.ERROR, cnfe);
                }
                catch (IllegalAccessException iae)
                {
                    Log.logException(Log.ERROR, iae);
                }
                catch (InstantiationException ie)
                {
                    Log.logException(Log.ERROR, ie);
                }
            }
        }
    }

    /**
     * Unregisters through each implementor first, then clears whatever is left in the maps. After
     * shutdown, queued tasks still run; shared objects are no longer taken until start is called
     * again, which loads the implementors anew.
     */
    public void stop () {
       
        for(IHandlerListenerRegistry entry: implementors)
        {
            entry.unregisterRequestHandlers();
            entry.unregisterResponseListners();
        }
        implementors.clear();
        
        handlerMap.clear();
        listenerMap.clear();        
        ClientSideProcessor.getInstance().removeObjectListener(this);
        executorService.shutdown();
        alreadyRun = false;
    }    
    
    @Override
    public void registerRequestHandler (String receiver, String requestName, RequestHandler handler) {
        // assert not null
        asserNotNulls(receiver, requestName);
        
        if (handler == null)
            throw new IllegalArgumentException("handler can't be null");
        
        registerRequestHandler(getUniqueId(receiver, requestName), handler);
    }    

    @Override
    public void unregisterRequestHandler(String receiver, String requestName) {
        synchronized (handlerMap) {
            // Removes every handler stored under this receiver+name, not one handler.
            handlerMap.remove(getUniqueId(receiver, requestName));
        }
    }    
    
    /**
     * Register a listener to the request.
     * @param receiver      the user id of the user to receiver request.
     * @param requestName name of the request
     * @param listener the listener that will receive the request response
     */
    @Override
    public void registerResponseListener (String receiver, String requestName, ResponseListener listener) {
        // assert not null
        asserNotNulls(receiver, requestName);
        
        if (listener == null)
            throw new IllegalArgumentException("listener can't be null");

       registerResponseListener(getUniqueId(receiver, requestName), listener);
    }

    @Override
    public void unregisterResponseListener(String receiver, String requestName) {
        // Removes every listener stored under this receiver+name.
        synchronized (listenerMap) {
            listenerMap.remove(getUniqueId(receiver, requestName));
        }
    }
    
    /**
     * Helper method to get the list of registered Request Handlers and Response Listners.
     * @return a description of the registered handlers and listeners
     */
    public static String getHandlersListenersInfo()
    {
        return RequestManager.getInstance().getInfo();
    }
    
    private synchronized String getInfo()
    {
        StringBuilder info = new StringBuilder();
        final String delim = " ";
        
        info.append("RequestHandlers").append(delim);
        
        if (handlerMap != null && !handlerMap.isEmpty()) {
           
            info.append(handlerMap.size()).append(delim);
            
            synchronized (handlerMap) {
                for (Map.Entry<String, Set<RequestHandler>> entry : handlerMap.entrySet()) {

                    info.append(entry.getKey()).append(delim).append("{");
                    
                    for (RequestHandler handler : entry.getValue()) {
                        info.append(handler.getName()).append(delim);
                    }
                    info.append("}").append(delim);
                }
            }
        }
        info.append("\r\n");
        info.append("ResponseListeners").append(delim);
        if (listenerMap != null && !listenerMap.isEmpty()) {
           info.append(listenerMap.size()).append(delim);
            synchronized (listenerMap) {
                for (Map.Entry<String, Set<ResponseListener>> entry : listenerMap.entrySet()) {

                    info.append(entry.getKey()).append(delim).append("{");
                    
                    for (ResponseListener listener : entry.getValue()) {
                        info.append(listener.getName()).append(delim);
                    }
                    
                    info.append("}").append(delim);
                }
            }
        }
        
        return info.toString();
    }

    /**
     * Only null is rejected. Empty strings pass and form a key like any other.
     */
    private void asserNotNulls(String receiver, String requestName) {
        if (receiver == null)
            throw new IllegalArgumentException("receiver can't be null");
        if (requestName == null)
            throw new IllegalArgumentException("requestName can't be null");
    }

    /**
     * Synchronized so that get, create-if-missing and add happen as one step among register calls.
     * HashSet keeps one copy of a handler that is registered twice.
     */
    private synchronized void registerRequestHandler(String id, RequestHandler handler) {
        
        log("registerRequestHandler", "Registering Handler " + handler.getName() + " for " + id);
        
        Set<RequestHandler> handlers = handlerMap.get(id);
        if (handlers == null) {
            handlers = new HashSet<RequestHandler>();
            handlerMap.put(id, handlers);
        }
        handlers.add(handler);
    }    

    /**
     * Same get/create/add rule as for handlers, applied to listeners under receiver+name or a
     * request id.
     */
    private synchronized void registerResponseListener(String id, ResponseListener listener) {
        
        log("registerResponseListener", "Registering Listener " + listener.getName() + " for " + id);
        
        Set<ResponseListener> listeners = listenerMap.get(id);
        if (listeners == null) {
            listeners = new HashSet<ResponseListener>();
            listenerMap.put(id, listeners);
        }
        listeners.add(listener);
    }
    
    @Override
    public void sendRequest(Request request) throws Exception {
        send(request);
    }

    /**
     * This method sends a request and add the response listener to the registry.
     * If data hadn't arrived, and for some reason, the request get lost, there is a potential memory leak.
     * Make sure to let the response listener or this method conscientiously remove the listener from
     * the registry in case of a time out.     
     * @param request
     * @param listener
     */
    @Override
    public void sendRequest(Request request, ResponseListener listener) throws Exception {
        registerResponseListener(request.getId(), listener);
        try {
            send(request);
        } catch (Exception e) {
            // nothing will answer a request that was not sent
            listenerMap.remove(request.getId());
            throw e;
        }
    }
    
    @Override
    public void sendCancelRequest(String requestId) {
        sendQuietly(new CancelRequest(requestId));
    }
    
    @Override
    public void sendCancelRequest(String requestId, ResponseListener listener) {
        // Registered under the request id before the cancel is sent, for the same reason as
        // sendRequest.
        registerResponseListener(requestId, listener);
        try {
            send(new CancelRequest(requestId));
        } catch (Exception e) {
            listener.onCancelFailure("Unable to send the cancel request: " + e.getMessage(), e);
        }
    }
    
    @Override
    public Object executeRequest(Request request) throws Exception {
        // A new executor for each call gives every blocking caller its own lock, flag and result.
        return SyncRequestExecutor.newInstance().executeRequest(request);
    }
    
    @Override
    public Object executeRequest(Request request, long timeoutInMills) throws Exception {
        return SyncRequestExecutor.newInstance().executeRequest(request, timeoutInMills);
    }
    
    @Override
    public void executeCancelRequest(String requestId, ResponseListener listener) throws Exception {
        SyncRequestExecutor.newInstance().executeCancelRequest(new CancelRequest(requestId), listener);
    }
    
    @Override
    public void executeCancelRequest(String requestId, ResponseListener listener, long timeoutInMills) throws Exception {
        SyncRequestExecutor.newInstance().executeCancelRequest(new CancelRequest(requestId), listener, timeoutInMills);
    }
    
    public void sendResponse(RequestResponse requestResponse) throws Throwable{
        send(requestResponse);
    }

    public void sendCancelRequestResponse(CancelRequestResponse cancelRequestResponse) throws Exception {
        send(cancelRequestResponse);
    }
    
    /**
     * For the replies and cancels that no caller waits on: a send failure is only logged.
     */
    private void sendQuietly(Message message) {
        try {
            send(message);
        } catch (Exception e) {
            // send has logged the failure
        }
    }
    
    /**
     * Send failures are logged and rethrown to the caller.
     */
    private void send(Message message) throws Exception {
        try {
            log("send", "About to send the message " + message.toString());
            AlgorithmManager.sendSharedObject(message);
        } catch(Throwable t) {
            log("send", t);
            throw t;
        }
    }
    
    /**
     * Each handler and listener call runs on the pool, so the thread delivering shared objects is
     * not held up by user code.
     */
    public void handleObject(Object object) {
        //Request
        if (object instanceof Request) {
            final Request request = (Request) object;
            // get handler and create a thread to execute the handler.
            Set<RequestHandler> handlers = handlerMap.get(getUniqueId(request.getReceiver(), request.getName()));
            if (handlers != null) {
                // registration adds to this set under the same lock
                synchronized (this) {
                    for (final RequestHandler handler : handlers) {
                        // Also stored under the request id so that a CancelRequest with the same
                        // id reaches this handler while it runs.
                        INSTANCE.registerRequestHandler(request.getId(), handler);  //keep track of the handler for cancel purpose.
                        execute(new Runnable() {
                            public void run() {
                                RequestResponse response;
                                try {
                                    Object result = handler.handleRequest(request);
                                    response = new RequestResponse(request.getId(), result);
                                } catch (Exception e) {
                                    // The reason is "Unable to complete request." followed directly by
                                    // the exception message, with no separator.
                                    response = new RequestResponse(request.getId(), false, null,
                                            "Unable to complete request." + e.getMessage(), e);
                                }
                                sendQuietly(response); // must send response back to the requester
                                unregisterRequestHandler(request.getId(), ""); // done: nothing left to cancel
                            }
                        });
                    }
                }
            } else {
                // If we can't find the handler, that means client requested a handler that's not avaiable
                // in the current session.  An UnsupportedOperationException will be returned in this case
                // to prevent potential caller from hanging infinitely, especially in the case of sync request
                sendUnsupportedOperationResponse(request);
            }
        } else if (object instanceof CancelRequest) {
            final CancelRequest request = (CancelRequest) object;
            final String requestId = request.getId();
            // get the handlers that processed the request and ask each of them to cancel.
            Set<RequestHandler> handlers = handlerMap.get(requestId);
            if (handlers != null) {
                for (final RequestHandler handler : handlers) {
                    execute(new Runnable() {
                        public void run() {
                            CancelRequestResponse response;
                            try {
                                log("handleObject", "about to cancel on handler for " + requestId);
                                // cancel() returning false gives a failed response with a reason
                                // and no exception.
                                if (handler.cancel()) {
                                    response = new CancelRequestResponse(requestId);
                                } else {
                                	response = new CancelRequestResponse(requestId, "Unable to Cancel Request");
                                }
                            } catch (Exception e) {
                                response = new CancelRequestResponse(requestId, false, "Unable to Cancel Request: " + e.getMessage(), e);
                            }
                            sendQuietly(response); // must send response back to the requester
                        }
                    });
                }
            }
        } else if (object instanceof RequestResponse) {
            final RequestResponse response = (RequestResponse)object;
            // Listeners are keyed by request id, as registered by sendRequest, and are dropped
            // with the response. Each listener is called on its own pool task, so calls can overlap.
            Set<ResponseListener> listeners = listenerMap.remove(response.getId());
            if (listeners != null) {
                for (final ResponseListener listener : listeners) {
                    execute(new Runnable() {
                        public void run() {
                            if (response.isSuccess())
                                listener.onRequestSucess(response.getResult());
                            else
                                listener.onRequestFailure(response.getFailureReason(), response.getException());
                        }
                    });
                }
            }
        } else if (object instanceof CancelRequestResponse) {
            final CancelRequestResponse response = (CancelRequestResponse)object;
            // Found through the request id registered by sendCancelRequest.
            Set<ResponseListener> listeners = listenerMap.get(response.getId());
            if (listeners != null) {
                for (final ResponseListener listener : listeners) {
                    execute(new Runnable() {
                        public void run() {
                            if (response.isSuccess())
                                listener.onCancelSucess("Successfully Cancelled the Request");
                            else
                                listener.onCancelFailure(response.getFailureReason(), response.getException());
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the session whose user id equals the receiver replies. In any other session nothing is
     * sent.
     */
    private void sendUnsupportedOperationResponse(final Request request) {
        if (SupportUtilities.getUserId().equals(request.getReceiver())) {
            execute(new Runnable() {
                @Override
                public void run() {
                    final UnsupportedOperationException exception = new UnsupportedOperationException("Unable to complete the request: No Handlers registered for this Request");
                    sendQuietly(new RequestResponse(request.getId(), false, null, exception.getMessage(), exception)); 
                }
            });
        }
    }
    
    private void execute(Runnable r) {
        executorService.execute(r);
    }
    
    /**
     * Plain concatenation with no separator: ("ab", "c") and ("a", "bc") both give the key "abc".
     */
    private String getUniqueId(String receiver, String name) {
        return receiver + name;
    }
    
    
    private void log(String methodName, String message) {
        Log.debug(CLASS_NAME, methodName, message);
    }
    
    private void log(String methodName, Throwable e) {
        Log.error(CLASS_NAME, methodName, e);
    }
    

}
