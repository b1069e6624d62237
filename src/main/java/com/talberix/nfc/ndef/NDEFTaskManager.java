/*
 * Static helpers that write or read NDEF messages through Android's Ndef and NdefFormatable
 * technologies. Each method connects on its own and closes the connection in a finally block, so
 * callers don't manage the session. The write methods report failure only by throwing and
 * otherwise return true.
 */
package com.talberix.nfc.ndef;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.util.Log;

import java.io.IOException;

public class NDEFTaskManager {
	private static final String TAG = "TalberixNfc";

	public static boolean writeNdefRecordsToTag(Ndef ndef,  NdefRecord[] records) throws IOException,
			FormatException,  IllegalArgumentException {
		NdefMessage ndefMessage = new NdefMessage(records);
		// The size is taken from the serialized message before connecting, then compared with the
		// tag's capacity so an oversize write is refused before anything is written.
		int size = ndefMessage.toByteArray().length;
		// An already open connection is closed first so connect starts a fresh session.
		if (ndef.isConnected()) {
			ndef.close();
		}
		ndef.connect();
		// The connection is closed whether the write is refused, throws or succeeds.
		try {
			if (!ndef.isWritable()) {
				Log.d(TAG, "Tag is read-only.");
				throw new IllegalArgumentException("Tag is read-only.");
			}
			if (ndef.getMaxSize() < size) {
				String errorMessage = "The data cannot written to tag, Tag capacity is "
						+ ndef.getMaxSize()
						+ " bytes, message is "
						+ size + " bytes.";
				Log.d(TAG, errorMessage);
				throw new IllegalArgumentException(errorMessage);
			}
			ndef.writeNdefMessage(ndefMessage);
		} finally {
			ndef.close();
		}
		return true;
	}
	
	public static boolean writeRecordsNdefFormatableToTag(NdefFormatable ndefFormatable, NdefRecord[] records)
			throws IOException, FormatException {
		NdefMessage ndefMessage = new NdefMessage(records);
		if (ndefFormatable.isConnected()) {
			ndefFormatable.close();
		}

		ndefFormatable.connect();

		try {
			// Formatting the tag writes the message in the same operation.
			ndefFormatable.format(ndefMessage);
		} finally {
			ndefFormatable.close();
		}
		return true;
	}

	public static NdefRecord[] readRecords(Ndef ndef) throws IOException,	FormatException {
		NdefRecord[] ndefRecord = new NdefRecord[] {};
		if(ndef == null)
			return ndefRecord;
		if (!ndef.isConnected()) {
			ndef.connect();
		}
		NdefMessage message;
		try {
			message = ndef.getNdefMessage();
		} finally {
			ndef.close();
		}
		// A tag that holds no message yields the same empty array as a null Ndef.
		return message != null ? message.getRecords() : ndefRecord;
	}
}
