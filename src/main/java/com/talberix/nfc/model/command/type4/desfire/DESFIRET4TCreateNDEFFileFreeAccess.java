package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateNDEFFileFreeAccess extends Command {

	public DESFIRET4TCreateNDEFFileFreeAccess() {
		super("Create NDEF File with free access", new byte[] {
		});
	}

}
