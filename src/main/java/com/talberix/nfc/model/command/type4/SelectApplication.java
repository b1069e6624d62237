package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.util.Utils;

public class SelectApplication extends Command {

	private static final String SELECT_APDU_HEADER = "";
	private static final String TYPE4_AID = "";

	public SelectApplication() {

		super(SELECT_APDU_HEADER,
				Utils.hexStringToByteArray(SELECT_APDU_HEADER
						+ String.format("", 7) + TYPE4_AID));

	}

}
