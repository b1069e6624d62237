package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TWriteCCFile extends Command {

	public DESFIRET4TWriteCCFile() {

		super("Write CC file content",

				new byte[] {
				});
	}
}
