/*
 * Builds an UPDATE BINARY APDU: a big-endian offset and a length byte, followed by the content
 * bytes.
 */
package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.util.Utils;

public class UpdateBinary extends Command {

	public UpdateBinary(int from, byte[] content) {

		// Lc keeps only the low byte of content.length.
		byte[] header =
				// CLA, INS (UPDATE BINARY), offset, Lc
				new byte[] { 0x00, (byte) 0xD6, (byte) (from >> 8), (byte) from,
						(byte) content.length
				};

		cmdName = "Update Binary";
		command = Utils.merge2Array(header, content);
	}

}
