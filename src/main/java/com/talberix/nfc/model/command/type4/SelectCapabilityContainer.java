package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class SelectCapabilityContainer extends Command {

	private static final byte[] ID_CC_FILE = { (byte) 0xE1, 0x03 };

	public SelectCapabilityContainer() {

		super("Select Capability Container",

				// CLA, INS (SELECT), P1, P2, Lc, file id
				new byte[] { 0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, ID_CC_FILE[0],
						ID_CC_FILE[1] });

	}

}
