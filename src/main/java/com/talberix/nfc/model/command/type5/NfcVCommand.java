package com.talberix.nfc.model.command.type5;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type5Tag;

public class NfcVCommand extends Command {

	private byte requestFlags;
	private NfcVOpCode opCode;
	private byte[] parameters;
	private byte[] uid;

	/**
	 * Creates a NFC-V command with the given request flags, command code and
	 * the serial number of the device (UID).
	 * 
	 * @param requestFlags the request flags the NFC-V tag needs to understand
	 * @param cmdCode the command code to execute on the NFC-V tag
	 * @param uid the 8 byte UID of the NFC-V tag to address
	 */
	public NfcVCommand(final byte requestFlags,
					final NfcVOpCode cmdCode,
					final byte[] uid) {

		this(requestFlags,
				cmdCode,
				new byte[0],
				uid);
	}

	/**
	 * Creates a NFC-V command with the given request flags, command code and
	 * the serial number of the device (UID) plus the parameters transmitted
	 * with the command.
	 * @param requestFlags the request flags the NFC-V tag needs to understand
	 * @param cmdCode the command code to execute on the NFC-V tag
	 * @param parameters the parameters associated with the cmd code
	 * @param uid the 8 byte UID of the NFC-V tag to address
	 */
	public NfcVCommand(final byte requestFlags,
					final NfcVOpCode cmdCode,
					final byte[] parameters,
					final byte[] uid) {

		this.requestFlags = requestFlags;
		this.opCode = cmdCode;
		this.parameters = parameters;
		this.uid = uid;
		command = getByteArray(requestFlags,
								cmdCode,
								parameters,
								uid);
		cmdName = cmdCode.cmdName;
	}

	byte[] getByteArray(final byte requestFlags,
						final NfcVOpCode cmdCode,
						final byte[] parameters,
						final byte[] uid) {

		final byte[] commandArray;

		if (Type5Tag.REQ_ADDRESS == (requestFlags & Type5Tag.REQ_ADDRESS) &&
			(requestFlags & Type5Tag.REQ_INVENTORY) == 0 ||
			cmdCode == NfcVOpCode.STAY_QUIET) {

			// Flags + command + 8 byte uid + parameters
			commandArray = new byte[2 + 8 + parameters.length];

			// Set the uid without flags and command
			System.arraycopy(uid, 0, commandArray, 2, uid.length);

			// Set the parameters after flags, command and uid
			System.arraycopy(parameters,
							0,
							commandArray,
							2 + uid.length,
							parameters.length);
		} else {
			// Flags + command + parameters
			commandArray = new byte[2 + parameters.length];

			System.arraycopy(parameters,
							0,
							commandArray,
							2,
							parameters.length);
		}

		// First byte is the request flags set
		commandArray[0] = requestFlags;

		// Second byte is the command byte
		commandArray[1] = cmdCode.opCode;

		return commandArray;
	}

	public NfcVOpCode getOpCode() {
		return opCode;
	}

	public byte[] getParameters() {
		return parameters;
	}

	public byte getRequestFlags() {
		return requestFlags;
	}

	public byte[] getUid() {
		return uid;
	}
}
