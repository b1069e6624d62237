package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TSelectNDEFApplication extends Command {

	public DESFIRET4TSelectNDEFApplication() {
		super("Select NDEF Application",
		        new byte[] {
		        });
	}

}
