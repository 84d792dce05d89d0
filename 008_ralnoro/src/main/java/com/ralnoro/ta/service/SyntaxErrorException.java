package com.ralnoro.ta.service;

/**
 * SyntaxErrorException that provides an object so they can obtain the underlying cause
 * when a SAS syntax exception is encountered.
 */

public class SyntaxErrorException  extends Exception {

  /**
   * Optional payload describing the syntax error. It stays null unless set through a constructor
   * or setObj.
   */
  private Object obj;
  
  public SyntaxErrorException(){
    super();
  }
  
  public SyntaxErrorException(String message, Throwable throwable){
    super(message, throwable);
  }
  
  public SyntaxErrorException(String message){
    super(message);
  }

  public SyntaxErrorException(Throwable throwable){
    super(throwable);
  }
    
  /**
   * Carries a message and payload without a cause; getCause returns null.
   */
  public SyntaxErrorException(String message, Object obj ) {
    super (message) ;
    this.obj = obj;
  }
  public SyntaxErrorException(String message, Throwable throwable, Object obj) {
    super(message, throwable);
    this.obj = obj;
  }
  
  public Object getObj() {
    return obj;
  }

  public void setObj(Object obj) {
    this.obj = obj;
  }
}
