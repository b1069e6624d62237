package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class SelectNdefFile extends Command {

	public SelectNdefFile(int ndefFileId) {

		super("Select Ndef File",
				new byte[] {}
		);
	}
}
