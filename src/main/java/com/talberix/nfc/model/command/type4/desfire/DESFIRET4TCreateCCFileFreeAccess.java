package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateCCFileFreeAccess extends Command {

	public DESFIRET4TCreateCCFileFreeAccess() {

		super("Create CC File",

				new byte[] {
				});
	}
}
