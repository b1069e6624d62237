/*
 * Decodes an NDEF Text record payload into its language code and text. parse rejects any other
 * record with IllegalArgumentException, and isText uses that to test records.
 */
package com.talberix.nfc.ndef;

import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TextRecord {

	private final String mLanguageCode;
	private final String mText;

	private TextRecord(String languageCode, String text) {
		mLanguageCode = Preconditions.checkNotNull(languageCode);
		mText = Preconditions.checkNotNull(text);
	}

	public static TextRecord parse(NdefRecord record) {
		Preconditions
				.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
		Preconditions.checkArgument(Arrays.equals(record.getType(),
				NdefRecord.RTD_TEXT));

		try {
			byte[] payload = record.getPayload();
			Preconditions.checkArgument(payload != null && payload.length > 0);

			// The status byte's top bit selects the encoding and its low six bits give the
			// language code length. For example, 0x02 followed by "en" then "Hi" yields UTF-8,
			// "en" and "Hi".
			String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

			int languageCodeLength = payload[0] & 63;
			// Guards the language code slice; the text takes whatever bytes remain, possibly none.
			Preconditions.checkArgument(languageCodeLength + 1 <= payload.length);

			String languageCode = new String(payload, 1, languageCodeLength,"US-ASCII");
			String text = new String(payload, languageCodeLength + 1,payload.length - languageCodeLength - 1, textEncoding);

			return new TextRecord(languageCode, text);
		} catch (UnsupportedEncodingException e) {

			// Encoding failures are rethrown as IllegalArgumentException, so isText and other
			// callers see one failure type.
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean isText(NdefRecord record) {
		try {
			parse(record);
			return true;
		} catch (IllegalArgumentException e) {

		}
		return false;
	}

	public String getLanguageCode() {
		return mLanguageCode;
	}

	public String getText() {
		return mText;
	}
}
