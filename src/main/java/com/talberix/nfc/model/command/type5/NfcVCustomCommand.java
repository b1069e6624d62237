package com.talberix.nfc.model.command.type5;

import com.talberix.nfc.tag.Type5Tag;

public class NfcVCustomCommand extends NfcVCommand {

	/** the custom command manufacturer code is added after the command code byte */
	private byte manufacturerCode;

	/**
	 * Creates a NFC-V custom command with the given request flags, command code, the
	 * serial number of the device (UID) and the custom command manufacturer code.
	 *
	 * @param requestFlags the request flags the NFC-V tag needs to understand
	 * @param cmdCode the command code to execute on the NFC-V tag
	 * @param uid the 8 byte UID of the NFC-V tag to address
	 * @param manufacturerCode the custom command manufacturer code
	 */
	public NfcVCustomCommand(final byte requestFlags,
							final NfcVOpCode cmdCode,
							final byte[] uid, final byte manufacturerCode) {
		this(requestFlags,
				cmdCode,
				new byte[0],
				uid,
				manufacturerCode);
	}

	/**
	 * Creates a NFC-V custom command with the given request flags, command code and
	 * the serial number of the device (UID) plus the parameters transmitted
	 * with the command.
	 * @param requestFlags the request flags the NFC-V tag needs to understand
	 * @param cmdCode the command code to execute on the NFC-V tag
	 * @param parameters the parameters associated with the cmd code
	 * @param uid the 8 byte UID of the NFC-V tag to address
	 * @param manufacturerCode the custom command manufacturer code
	 */
	public NfcVCustomCommand(final byte requestFlags,
							final NfcVOpCode cmdCode,
							final byte[] parameters,
							final byte[] uid,
							final byte manufacturerCode) {

		super(requestFlags, cmdCode, parameters, uid);
		this.manufacturerCode = manufacturerCode;
		command = getByteArray(requestFlags,
				cmdCode,
				parameters,
				uid,
				manufacturerCode);
	}

	private byte[] getByteArray(final byte requestFlags,
								final NfcVOpCode cmdCode,
								final byte[] parameters,
								final byte[] uid,
								final byte manufacturerCode) {

		final byte[] commandArray;

		if (Type5Tag.REQ_ADDRESS == (requestFlags & Type5Tag.REQ_ADDRESS) &&
				(requestFlags & Type5Tag.REQ_INVENTORY) == 0 ||
				cmdCode == NfcVOpCode.STAY_QUIET) {

			// Flags + command + manufacturer code + 8 byte uid + parameters
			commandArray = new byte[3 + 8 + parameters.length];

			// Set the uid without flags, command and manufacturer code
			System.arraycopy(uid, 0, commandArray, 3, uid.length);

			// Set the parameters after flags, command, manufacturer code and uid
			System.arraycopy(parameters, 0, commandArray, 3 + uid.length, parameters.length);
		} else {
			// Flags + command + manufacturer code + parameters
			commandArray = new byte[3 + parameters.length];

			// Set the parameters after flags, command and manufacturer code
			System.arraycopy(parameters,
							0,
							commandArray,
							3,
							parameters.length);
		}

		// First byte is the request flags set
		commandArray[0] = requestFlags;

		// Second byte is the command byte
		commandArray[1] = cmdCode.opCode;

		// Third byte is the manufacturer code
		commandArray[2] = manufacturerCode;

		return commandArray;
	}
}
