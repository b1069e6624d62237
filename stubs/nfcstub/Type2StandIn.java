/*
 * Stand-in for an NFC Forum type 2 tag of the NTAG21x family (MifareUltralight with NfcA), part of
 * the stand-in for an NFC tag and Android's tag service. It answers from pages of 4 bytes and the
 * version, password, signature and counter that its caller fills.
 */
package nfcstub;

import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class Type2StandIn extends StandInTag {

	private static final byte[] ACK = { 0x0A };

	public final byte[] memory;
	public byte[] version = new byte[8];
	public byte[] password = new byte[4];
	public byte[] pack = new byte[2];
	public byte[] signature = new byte[32];
	public byte[] counter = new byte[3];

	public Type2StandIn(byte[] uid, int pages) {
		super(uid, Ndef.TYPE_2, new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT },
				new Bundle[] { nfcAExtras(), new Bundle() });
		memory = new byte[pages * 4];
	}

	private static Bundle nfcAExtras() {
		Bundle extras = new Bundle();
		extras.putShort("sak", (short) 0x00);
		extras.putByteArray("atqa", new byte[] { 0x44, 0x00 });
		return extras;
	}

	@Override
	protected byte[] answer(byte[] cmd) {
		switch (cmd[0]) {
		case 0x60: // GET_VERSION
			return version;
		case 0x30: // READ: 4 pages
			return pages(cmd[1] & 0xFF, (cmd[1] & 0xFF) + 3);
		case 0x3A: // FAST_READ: start to end page
			return pages(cmd[1] & 0xFF, cmd[2] & 0xFF);
		case (byte) 0xA2: // WRITE: one page
			if ((cmd[1] & 0xFF) * 4 >= memory.length) {
				return null;
			}
			System.arraycopy(cmd, 2, memory, (cmd[1] & 0xFF) * 4, 4);
			return ACK;
		case 0x1B: // PWD_AUTH
			return Arrays.equals(Arrays.copyOfRange(cmd, 1, 5), password) ? pack : null;
		case 0x3C: // READ_SIG
			return signature;
		case 0x39: // READ_CNT
			return counter;
		default:
			return null;
		}
	}

	private byte[] pages(int first, int last) {
		if (first > last || (last + 1) * 4 > memory.length) {
			return null;
		}
		return Arrays.copyOfRange(memory, first * 4, (last + 1) * 4);
	}
}
