package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateCCFileFreeAccess extends Command {

	public DESFIRET4TCreateCCFileFreeAccess() {

		super("Create CC File",

				// CreateStdDataFile: file 01, ISO file id E103, plain, free access, 15 bytes
				new byte[] { (byte) 0x90, (byte) 0xCD, 0x00, 0x00, 0x09, 0x01, 0x03, (byte) 0xE1,
						0x00, (byte) 0xEE, (byte) 0xEE, 0x0F, 0x00, 0x00, 0x00
				});
	}
}
