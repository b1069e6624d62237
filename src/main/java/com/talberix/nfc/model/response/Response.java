/*
 * Holds the result of one tag exchange: either the reply bytes or the exception that stopped it.
 * Each subclass decides what counts as success.
 */
package com.talberix.nfc.model.response;

public abstract class Response {

	protected byte[] data;
	protected Exception exception;

	protected Response() {
	}
	
	public Response(byte[] data) {
		this.data = data;
	}
	
	public Response(Exception e) {
		this.exception = e;
	}

	public byte[] getData() {
		return data;
	}

	public Exception getException() {
		return exception;
	}
	
	abstract public boolean isSuccessful();
	
}
