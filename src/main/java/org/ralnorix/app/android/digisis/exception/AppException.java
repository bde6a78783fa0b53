/*
 * Checked exception carrying an ExceptionCode and a message, optionally wrapping the exception
 * that caused it; getMessage returns the stored message.
 */
package org.ralnorix.app.android.digisis.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppException extends Exception{
	private AppException(){
	}
	public AppException(ExceptionCode code, String message){
		super(message);
		this.code=code;
		this.message=message;
	}
	public AppException(ExceptionCode code, String message,Exception ex){
		super(message);
		this.code=code;
		this.message=message;
		parentException=ex;
		getMessage();
	}
	private ExceptionCode code;
	private String message;
	private Exception parentException=null;
	public ExceptionCode getCode(){
		return this.code;
	}
	
	@Override
	public String getMessage(){
		return this.message;
	}
	/**
	 * Prints the wrapped exception's trace when one was given, otherwise this exception's own, and
	 * returns it as a string.
	 */
	public String getStackTraceInfo(){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        if(parentException==null)
        	printStackTrace(pw);
        else
        	parentException.printStackTrace(pw);
        return sw.getBuffer().toString();
	}
}
