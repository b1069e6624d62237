/*
 * Stand-in for an NFC Forum type 5 tag (ISO/IEC 15693, NfcV), part of the stand-in for an NFC tag
 * and Android's tag service. It answers from blocks, a lock for each block, AFI, DSFID and
 * configuration registers that its caller fills, in the ISO/IEC 15693 reply format: flag 00 and
 * the data, or flag 01 and an error code.
 */
package nfcstub;

import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class Type5StandIn extends StandInTag {

	private static final byte NOT_SUPPORTED = 0x01;
	private static final byte BLOCK_NOT_AVAILABLE = 0x10;
	private static final byte ALREADY_LOCKED = 0x11;
	private static final byte BLOCK_LOCKED = 0x12;
	private static final byte[] OK = { 0x00 };

	public final int blockSize;
	public final byte[] memory;
	public final boolean[] locked;
	public final byte[] configuration = new byte[256];
	public byte afi;
	public byte dsfid;
	public boolean afiLocked;
	public boolean dsfidLocked;
	public byte icReference;
	private boolean quiet;
	private boolean selected;

	/** The UID as Android gives it, least significant byte first: byte 6 is the manufacturer. */
	public Type5StandIn(byte[] uid, int blocks, int blockSize) {
		super(uid, Ndef.TYPE_ICODE_SLI, new int[] { TagTechnology.NFC_V },
				new Bundle[] { new Bundle() });
		this.blockSize = blockSize;
		memory = new byte[blocks * blockSize];
		locked = new boolean[blocks];
	}

	@Override
	protected byte[] answer(byte[] cmd) {
		int flags = cmd[0];
		int op = cmd[1] & 0xFF;
		boolean inventory = (flags & 0x04) != 0;
		boolean addressed = (flags & 0x20) != 0 && !inventory || op == 0x02;
		// custom commands carry the manufacturer code before the UID
		int at = op >= 0xA0 ? 3 : 2;
		if (addressed) {
			if (!Arrays.equals(Arrays.copyOfRange(cmd, at, at + 8), uid)) {
				return null;
			}
			at += 8;
		} else if (quiet || !inventory && (flags & 0x10) != 0 && !selected) {
			// a quiet tag answers only addressed commands, the select flag only a selected tag
			return null;
		}
		int blocks = locked.length;
		int first = at < cmd.length ? cmd[at] & 0xFF : 0;
		int count = at + 1 < cmd.length ? (cmd[at + 1] & 0xFF) + 1 : 1;
		switch (op) {
		case 0x01: // INVENTORY: AFI first when the AFI flag is set
			if ((flags & 0x10) != 0 && cmd[at] != 0 && cmd[at] != afi) {
				return null;
			}
			byte[] inventoryReply = new byte[10];
			inventoryReply[1] = dsfid;
			System.arraycopy(uid, 0, inventoryReply, 2, 8);
			return inventoryReply;
		case 0x02: // STAY_QUIET
			quiet = true;
			selected = false;
			return null;
		case 0x20: // READ_SINGLE
			count = 1;
			// fall through
		case 0x23: // READ_MULTIPLE
			if (first + count > blocks) {
				return error(BLOCK_NOT_AVAILABLE);
			}
			byte[] read = new byte[1 + count * blockSize];
			System.arraycopy(memory, first * blockSize, read, 1, count * blockSize);
			return read;
		case 0x21: // WRITE_SINGLE
			return write(first, 1, cmd, at + 1);
		case 0x24: // WRITE_MULTIPLE
			return write(first, count, cmd, at + 2);
		case 0x22: // LOCK
			if (first >= blocks) {
				return error(BLOCK_NOT_AVAILABLE);
			}
			if (locked[first]) {
				return error(ALREADY_LOCKED);
			}
			locked[first] = true;
			return OK;
		case 0x25: // SELECT
			selected = true;
			quiet = false;
			return OK;
		case 0x26: // RESET_TO_READY
			selected = false;
			quiet = false;
			return OK;
		case 0x27: // WRITE_AFI
			if (afiLocked) {
				return error(BLOCK_LOCKED);
			}
			afi = cmd[at];
			return OK;
		case 0x28: // LOCK_AFI
			if (afiLocked) {
				return error(ALREADY_LOCKED);
			}
			afiLocked = true;
			return OK;
		case 0x29: // WRITE_DSFID
			if (dsfidLocked) {
				return error(BLOCK_LOCKED);
			}
			dsfid = cmd[at];
			return OK;
		case 0x2A: // LOCK_DSFID
			if (dsfidLocked) {
				return error(ALREADY_LOCKED);
			}
			dsfidLocked = true;
			return OK;
		case 0x2B: // GET_SYSTEM_INFO: DSFID, AFI, memory size and IC reference all present
			byte[] info = new byte[15];
			info[1] = 0x0F;
			System.arraycopy(uid, 0, info, 2, 8);
			info[10] = dsfid;
			info[11] = afi;
			info[12] = (byte) (blocks - 1);
			info[13] = (byte) (blockSize - 1);
			info[14] = icReference;
			return info;
		case 0x2C: // GET_MULTIPLE_SECURITY: 01 for a locked block
			if (first + count > blocks) {
				return error(BLOCK_NOT_AVAILABLE);
			}
			byte[] status = new byte[1 + count];
			for (int i = 0; i < count; i++) {
				status[1 + i] = (byte) (locked[first + i] ? 1 : 0);
			}
			return status;
		case 0xA0: // READ_CONFIGURATION
			return new byte[] { 0x00, configuration[first] };
		case 0xA1: // WRITE_CONFIGURATION
			configuration[first] = cmd[at + 1];
			return OK;
		default:
			return error(NOT_SUPPORTED);
		}
	}

	private byte[] write(int first, int count, byte[] cmd, int dataAt) {
		if (first + count > locked.length) {
			return error(BLOCK_NOT_AVAILABLE);
		}
		for (int i = first; i < first + count; i++) {
			if (locked[i]) {
				return error(BLOCK_LOCKED);
			}
		}
		System.arraycopy(cmd, dataAt, memory, first * blockSize, count * blockSize);
		return OK;
	}

	private static byte[] error(byte code) {
		return new byte[] { 0x01, code };
	}
}
