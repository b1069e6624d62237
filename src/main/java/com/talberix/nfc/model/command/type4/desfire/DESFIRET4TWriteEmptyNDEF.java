package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TWriteEmptyNDEF extends Command {

	public DESFIRET4TWriteEmptyNDEF() {

		super("Write empty NDEF",
				new byte[] {
				});
	}
}
