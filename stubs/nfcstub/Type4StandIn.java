/*
 * Stand-in for an NFC Forum type 4 tag (IsoDep), part of the stand-in for an NFC tag and Android's
 * tag service. It holds the NDEF Tag Application with files by id that its caller fills, and
 * answers ISO/IEC 7816-4 SELECT, READ BINARY and UPDATE BINARY. As a blank MIFARE DESFire
 * (application null) it holds nothing until the wrapped native commands create the application
 * and its files.
 */
package nfcstub;

import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Type4StandIn extends StandInTag {

	public static final byte[] NDEF_TAG_APPLICATION =
			{ (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01 };
	private static final byte[] OK = { (byte) 0x90, 0x00 };
	private static final byte[] DESFIRE_OK = { (byte) 0x91, 0x00 };
	private static final byte[] NOT_FOUND = { 0x6A, (byte) 0x82 };
	private static final byte[] WRONG_LENGTH = { 0x67, 0x00 };
	private static final byte[] INS_NOT_SUPPORTED = { 0x6D, 0x00 };

	/** The application's name, null where it holds none. */
	public byte[] application = NDEF_TAG_APPLICATION;
	/** The application's files by ISO file id, such as 0xE103 for the CC. */
	public final Map<Integer, byte[]> files = new HashMap<>();
	private final Map<Integer, Integer> desfireFileIds = new HashMap<>();
	private boolean applicationSelected;
	private byte[] selectedFile;

	public Type4StandIn(byte[] uid) {
		super(uid, Ndef.TYPE_4, new int[] { TagTechnology.NFC_A, TagTechnology.ISO_DEP },
				new Bundle[] { new Bundle(), new Bundle() });
	}

	@Override
	protected byte[] answer(byte[] cmd) {
		int ins = cmd[1] & 0xFF;
		if (cmd[0] == (byte) 0x90) {
			return desfire(ins, cmd);
		}
		int offset = ((cmd[2] & 0xFF) << 8) | (cmd[3] & 0xFF);
		switch (ins) {
		case 0xA4: // SELECT
			byte[] id = Arrays.copyOfRange(cmd, 5, 5 + (cmd[4] & 0xFF));
			if (cmd[2] == 0x04) { // by name
				applicationSelected = application != null && Arrays.equals(id, application);
				selectedFile = null;
				return applicationSelected ? OK : NOT_FOUND;
			}
			selectedFile = applicationSelected
					? files.get(((id[0] & 0xFF) << 8) | (id[1] & 0xFF)) : null;
			return selectedFile != null ? OK : NOT_FOUND;
		case 0xB0: // READ BINARY
			if (selectedFile == null) {
				return NOT_FOUND;
			}
			// the data, then status 90 00; Le 00 asks for 256 bytes
			int le = cmd[4] == 0 ? 256 : cmd[4] & 0xFF;
			byte[] reply = Arrays.copyOfRange(selectedFile, offset, offset + le + 2);
			reply[reply.length - 2] = (byte) 0x90;
			reply[reply.length - 1] = 0x00;
			return reply;
		case 0xD6: // UPDATE BINARY
			if (selectedFile == null) {
				return NOT_FOUND;
			}
			if (cmd[4] == 0) {
				return WRONG_LENGTH;
			}
			System.arraycopy(cmd, 5, selectedFile, offset, cmd[4] & 0xFF);
			return OK;
		default:
			return INS_NOT_SUPPORTED;
		}
	}

	/** MIFARE DESFire EV1 native commands wrapped in ISO 7816 APDUs. */
	private byte[] desfire(int ins, byte[] cmd) {
		switch (ins) {
		case 0xCA: // CreateApplication: AID, key settings, keys, ISO file id, DF name
			application = Arrays.copyOfRange(cmd, 12, 5 + (cmd[4] & 0xFF));
			return DESFIRE_OK;
		case 0x5A: // SelectApplication
			return DESFIRE_OK;
		case 0xCD: // CreateStdDataFile: file, ISO file id, communication, access, size
			int isoId = (cmd[6] & 0xFF) | ((cmd[7] & 0xFF) << 8);
			desfireFileIds.put((int) cmd[5], isoId);
			files.put(isoId, new byte[littleEndian(cmd, 11)]);
			return DESFIRE_OK;
		case 0x3D: // WriteData: file, offset, length, data
			byte[] file = files.get(desfireFileIds.get((int) cmd[5]));
			System.arraycopy(cmd, 12, file, littleEndian(cmd, 6), littleEndian(cmd, 9));
			return DESFIRE_OK;
		default:
			return new byte[] { (byte) 0x91, 0x1C };
		}
	}

	private static int littleEndian(byte[] cmd, int at) {
		return (cmd[at] & 0xFF) | ((cmd[at + 1] & 0xFF) << 8) | ((cmd[at + 2] & 0xFF) << 16);
	}
}
