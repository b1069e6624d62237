package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class SelectSystemFile extends Command {

	private static final byte[] ID_SYSTEM_FILE = { (byte) 0xE1, 0x01 };

	public SelectSystemFile() {

		super("Select System File",

				// CLA, INS (SELECT), P1, P2, Lc, file id
				new byte[] { 0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, ID_SYSTEM_FILE[0],
						ID_SYSTEM_FILE[1] });
	}
}
