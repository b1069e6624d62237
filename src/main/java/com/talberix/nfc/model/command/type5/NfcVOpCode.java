/*
 * Maps each NFC-V command to a one-byte code and a display name; NfcVCommand puts opCode in the
 * second frame byte and uses cmdName as the command name.
 */
package com.talberix.nfc.model.command.type5;

public enum NfcVOpCode {

	/* Mandatory commands */
	INVENTORY((byte) 0x01, "Inventory"),
	/**
	 * NfcVCommand always places the 8-byte UID in STAY_QUIET frames, whatever the request flags
	 * are.
	 */
	STAY_QUIET((byte) 0x02, "Stay Quiet"),

	READ_SINGLE((byte) 0x20, "Read Single Block"),
	WRITE_SINGLE((byte) 0x21, "Write Single Block"),
	LOCK((byte) 0x22, "Lock block"),
	READ_MULTIPLE((byte) 0x23, "Read Multiple Blocks"),
	WRITE_MULTIPLE((byte) 0x24, "Write Multiple Blocks"),
	SELECT((byte) 0x25, "Select"),
	RESET_TO_READY((byte) 0x26, "Reset To Ready"),
	WRITE_AFI((byte) 0x27, "Write AFI"),
	LOCK_AFI((byte) 0x28, "Lock AFI"),
	WRITE_DSFID((byte) 0x29,"Write DSFID"),
	LOCK_DSFID((byte) 0x2A,"Lock DSFID"),
	GET_SYSTEM_INFORMATION((byte) 0x2B, "Get System info"),
	GET_MULTIPLE_SECURITY((byte) 0x2C, "Get Multiple Block Security Status"),
	FAST_READ_SINGLE((byte) 0xC0, "Fast Read Single Block"),
	FAST_READ_MULTIPLE((byte) 0xC3, "Fast Read Multiple Block"),

	READ_CONFIGURATION((byte) 0xA0, "Read Configuration"),
	WRITE_CONFIGURATION((byte) 0xA1, "Write Configuration");

	/**
	 * Codes above 0x7F, such as 0xC0, are stored as negative Java bytes but are sent unchanged.
	 */
	public final byte opCode;
	public final String cmdName;

	private NfcVOpCode(final byte opCode, final String cmdName) {
		this.opCode = opCode;
		this.cmdName = cmdName;
	}
}
