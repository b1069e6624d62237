package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TWriteCCFile extends Command {

	public DESFIRET4TWriteCCFile() {

		super("Write CC file content",

				// WriteData: file 01, offset 0, 15 bytes of CC (mapping 2.0, MLe 3B, MLc 34,
				// NDEF file E104 of 0400 bytes, free read and write)
				new byte[] { (byte) 0x90, 0x3D, 0x00, 0x00, 0x16, 0x01, 0x00, 0x00, 0x00, 0x0F,
						0x00, 0x00, 0x00, 0x0F, 0x20, 0x00, 0x3B, 0x00, 0x34, 0x04, 0x06,
						(byte) 0xE1, 0x04, 0x04, 0x00, 0x00, 0x00, 0x00
				});
	}
}
