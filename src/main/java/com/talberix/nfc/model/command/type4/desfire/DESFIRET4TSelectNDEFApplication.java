/*
 * Builds a fixed, wrapped DESFire SelectApplication command (CLA 90, INS 5A) with a three-byte
 * application id and a trailing Le of 00.
 */
package com.talberix.nfc.model.command.type4.desfire;

import com.talberix.nfc.model.command.Command;

public class DESFIRET4TSelectNDEFApplication extends Command {

	public DESFIRET4TSelectNDEFApplication() {
		super("Select NDEF Application",
		        // SelectApplication: AID 000001
		        new byte[] { (byte) 0x90, 0x5A, 0x00, 0x00, 0x03, 0x01, 0x00, 0x00, 0x00
		        });
	}

}
