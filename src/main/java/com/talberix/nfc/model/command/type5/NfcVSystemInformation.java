package com.talberix.nfc.model.command.type5;

/**
 * The reply to ISO/IEC 15693 Get System Information, without its flag byte: info flags, the
 * 8-byte UID, then DSFID, AFI, memory size and IC reference, each present when its info flag is
 * set.
 */
public class NfcVSystemInformation {

	private static final int INFO_DSFID = 0x01;
	private static final int INFO_AFI = 0x02;
	private static final int INFO_MEMORY_SIZE = 0x04;

	private int numBlocks;
	private int blockSize;

	public static NfcVSystemInformation fromByteArray(byte[] payload) {
		NfcVSystemInformation info = new NfcVSystemInformation();
		int infoFlags = payload[0];
		// info flags, then the 8-byte UID
		int pos = 1 + 8;
		if ((infoFlags & INFO_DSFID) != 0) {
			pos++;
		}
		if ((infoFlags & INFO_AFI) != 0) {
			pos++;
		}
		if ((infoFlags & INFO_MEMORY_SIZE) != 0) {
			// both are coded as the real value minus one
			info.numBlocks = (payload[pos] & 0xFF) + 1;
			info.blockSize = (payload[pos + 1] & 0x1F) + 1;
		}
		return info;
	}

	public int getNumBlocks() {
		return numBlocks;
	}

	public int getBlockSize() {
		return blockSize;
	}
}
