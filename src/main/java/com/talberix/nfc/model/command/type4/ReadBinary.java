/*
 * Builds a five-byte READ BINARY APDU; for example, offset 0x0102 with size 15 gives 00 B0 01 02
 * 0F.
 */
package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class ReadBinary extends Command {

	public ReadBinary(int size, int startOffset) {
		super("Read Binary",
				// CLA, INS (READ BINARY), offset, Le
				new byte[] { 0x00, (byte) 0xB0, (byte) (startOffset >> 8),
						(byte) startOffset, (byte) size }
				);

	}

}
