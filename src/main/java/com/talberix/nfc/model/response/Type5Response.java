/*
 * Reads an NFC Type 5 reply whose first byte is a flag: RESP_OK means success, while RESP_ERROR is
 * followed by an error code byte.
 */
package com.talberix.nfc.model.response;

import com.talberix.nfc.tag.Type5Tag;
import com.talberix.nfc.util.Utils;

public class Type5Response extends Response {

	public Type5Response(byte[] data) {
		super(data);
	}

	/**
	 * Returns the bytes after the flag byte, so data must be non-null and non-empty.
	 */
	public byte[] getPayLoad() {
		byte[] payload = new byte[this.data.length - 1];
		System.arraycopy(this.data, 1, payload, 0, this.data.length - 1);
		return payload;
	}

	public Type5Response(Exception e) {
		super(e);
	}

	public boolean isSuccessful() {
		return exception == null && data != null && data.length > 0
				&& data[0] == Type5Tag.RESP_OK;
	}

	public String getErrorCodeDescription() {
		if (exception != null || data == null || data.length <= 1
				|| data[0] != Type5Tag.RESP_ERROR) {
			return "No error";
		}
		return Utils.errCodeNfcType5.get(data[1]);
	}

	/**
	 * Applies the same checks as getErrorCodeDescription and returns 0x0F for any reply that is
	 * not an error carrying a code byte.
	 */
	public byte getErrorCode() {
		if (exception != null || data == null || data.length <= 1
				|| data[0] != Type5Tag.RESP_ERROR) {
			return 0x0F;
		}
		return data[1];
	}
}
