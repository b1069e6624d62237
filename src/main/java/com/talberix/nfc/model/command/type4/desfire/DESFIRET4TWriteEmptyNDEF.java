/*
 * Builds a fixed, wrapped DESFire WriteData command that writes two zero bytes at offset 0 of file
 * 02, so NLEN reads zero.
 */
package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TWriteEmptyNDEF extends Command {

	public DESFIRET4TWriteEmptyNDEF() {

		super("Write empty NDEF",
				// WriteData: file 02, offset 0, 2 bytes, NLEN 0000
				new byte[] { (byte) 0x90, 0x3D, 0x00, 0x00, 0x09, 0x02, 0x00, 0x00, 0x00, 0x02,
						0x00, 0x00, 0x00, 0x00, 0x00
				});
	}
}
