package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class ReadBinary extends Command {

	public ReadBinary(int size, int startOffset) {
		super("Read Binary",
				new byte[] {}
				);

	}

}
