/*
 * Splits an ISO 7816 APDU reply into its data and the trailing two-byte status word, which decides
 * success and picks the status description.
 */
package com.talberix.nfc.model.response;

import com.talberix.nfc.tag.Type4Tag;
import com.talberix.nfc.util.Utils;

public class Type4Response extends Response {

	private Integer status;
	
	public Type4Response(Exception e) {
		super(e);
	}
	
	/**
	 * The reply must hold at least the two status bytes, and every byte before them becomes data.
	 * The mask drops sign extension: trailing bytes 0x6A 0x82 give status 0x6A82.
	 */
	public Type4Response(byte[] data) {
		this.data = new byte[data.length - 2];
		System.arraycopy(data, 0, this.data, 0, data.length - 2);
		status = (data[data.length - 2] << 8) & 0xFF00;
		status |= (data[data.length - 1] & 0xFF);
	}
	
	/**
	 * Exact codes come from the shared map. Otherwise only the high status byte is matched against
	 * a few families, so 0x9F10 gives the GET RESPONSE text unless the map lists it.
	 */
	public String getStatusDescription() {
		if(status == null) {
			return "Unknown response code";
		}
		String statusDes = Utils.apduResponseCodeMap.get(status);
		if(statusDes != null) {
			return statusDes;
		}
		byte sw1 = (byte) ((getStatus().intValue() >> 8) & 0xff);
		switch(sw1) {
		case (byte) 0x63:
		case (byte) 0x64:
		case (byte) 0x65:
		case (byte) 0x6A:
			return "RFU";
		case (byte) 0x67:
			return "length incorrect (procedure)(ISO 7816-3)";
		case (byte) 0x9F:
			return "Command successfully executed; ‘xx’ bytes of data are available and can be requested using GET RESPONSE.";
		}
		return "Unknown response code";
	}
	
	public boolean isSuccessful() {
		if(Type4Tag.APDU_RESPONSE_SUCCESS.equals(status) 
				|| Type4Tag.APDU_RESPONSE_SUCCESS_1.equals(status)) {
			return true;
		}
		return false;
	}
	
	public Integer getStatus() {
		return status;
	}

}
