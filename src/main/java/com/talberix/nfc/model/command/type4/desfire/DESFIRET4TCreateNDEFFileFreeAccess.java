package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateNDEFFileFreeAccess extends Command {

	public DESFIRET4TCreateNDEFFileFreeAccess() {
		super("Create NDEF File with free access", new byte[] {
				// CreateStdDataFile: file 02, ISO file id E104, plain, free access, 0400 bytes
				(byte) 0x90, (byte) 0xCD, 0x00, 0x00, 0x09, 0x02, 0x04, (byte) 0xE1, 0x00,
				(byte) 0xEE, (byte) 0xEE, 0x00, 0x04, 0x00, 0x00
		});
	}

}
