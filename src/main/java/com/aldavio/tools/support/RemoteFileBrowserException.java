package com.aldavio.tools.support;

import com.aldavio.util.comm.requestresponse.Message;

public class RemoteFileBrowserException extends RuntimeException {
  
  private static final long serialVersionUID = 1L;
  
  private Message userMessage;
  
  public RemoteFileBrowserException() {
    
  }

  public RemoteFileBrowserException(String message, Message userMessage) {
    super(message);
    this.userMessage = userMessage;
  }

  public Message getUserMessage() {
    return userMessage;
  }

  public void setUserMessage(Message userMessage) {
    this.userMessage = userMessage;
  }
}
