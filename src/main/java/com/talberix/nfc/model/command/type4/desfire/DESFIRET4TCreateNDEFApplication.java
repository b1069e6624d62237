package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TCreateNDEFApplication extends Command {

	public DESFIRET4TCreateNDEFApplication() {

		super("Create NDEF Application",

				// CreateApplication: AID 000001, key settings, one key with ISO file ids,
				// ISO file id E105, DF name of the NDEF Tag Application
				new byte[] { (byte) 0x90, (byte) 0xCA, 0x00, 0x00, 0x0E, 0x01, 0x00, 0x00,
						0x0F, 0x21, 0x05, (byte) 0xE1, (byte) 0xD2, 0x76, 0x00, 0x00,
						(byte) 0x85, 0x01, 0x01, 0x00
				});
	}
}
