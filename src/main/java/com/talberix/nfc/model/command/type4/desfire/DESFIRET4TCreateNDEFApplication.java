package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateNDEFApplication extends Command {

	public DESFIRET4TCreateNDEFApplication() {

		super("Create NDEF Application",

				new byte[] {
				});
	}
}
