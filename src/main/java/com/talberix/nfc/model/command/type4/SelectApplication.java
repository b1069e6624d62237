/*
 * Builds an ISO SELECT-by-name APDU for a fixed application identifier, and uses the hex header
 * string as the command name.
 */
package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.util.Utils;

public class SelectApplication extends Command {

	private static final String SELECT_APDU_HEADER = "00A40400";
	private static final String TYPE4_AID = "D2760000850101";

	public SelectApplication() {

		// Lc is written as 07, the byte length of the 14-hex-digit AID.
		super(SELECT_APDU_HEADER,
				Utils.hexStringToByteArray(SELECT_APDU_HEADER
						+ String.format("%02X", 7) + TYPE4_AID));

	}

}
