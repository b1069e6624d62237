/*
 * A Type 2 reply counts as successful whenever no exception was caught, whatever bytes came back.
 */
package com.talberix.nfc.model.response;

public class Type2Response extends Response {
	
	public Type2Response(byte[] data) {
		super(data);
	}
	
	public Type2Response(Exception e) {
		super(e);
	}

	@Override
	public boolean isSuccessful() {
		return exception == null;
	}
}
