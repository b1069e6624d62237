package com.talberix.nfc.model.command.type4;

import com.talberix.nfc.model.command.Command;

public class SelectNdefFile extends Command {

	public SelectNdefFile(int ndefFileId) {

		super("Select Ndef File",
				// CLA, INS (SELECT), P1, P2, Lc, file id
				new byte[] { 0x00, (byte) 0xA4, 0x00, 0x0C, 0x02,
						(byte) (ndefFileId >> 8), (byte) ndefFileId }
		);
	}
}
