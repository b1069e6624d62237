package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.util.Utils;

public class UpdateBinary extends Command {

	public UpdateBinary(int from, byte[] content) {

		byte[] header =
				new byte[] {
				};

		cmdName = "Update Binary";
		command = Utils.merge2Array(header, content);
	}

}
