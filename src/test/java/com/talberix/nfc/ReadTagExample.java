package com.talberix.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.talberix.nfc.model.FinalData;
import com.talberix.nfc.ndef.TextRecord;
import com.talberix.nfc.tag.TagInfo;
import com.talberix.nfc.tag.Type2Tag;
import com.talberix.nfc.util.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nfcstub.Type2StandIn;

/**
 * An app's part when a tag is tapped, on the stand-in for an NTAG216 (stubs/):
 * mvn test -Dtest=ReadTagExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTagExample {

	@Test
	public void readTag() throws Exception {
		// The tag: an NTAG216 holding one text record, in its memory and as NDEF.
		byte[] uid = Utils.hexStringToByteArray("04A1B2C3D4E5F6");
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Hello from the tag"));
		byte[] ndef = message.toByteArray();
		Type2StandIn standIn = new Type2StandIn(uid, 231);
		standIn.version = Utils.hexStringToByteArray("0004040201001303");
		System.arraycopy(uid, 0, standIn.memory, 0, uid.length);
		// Page 3 starts at byte 12, and page 4, where the message TLV goes, starts at byte 16.
		System.arraycopy(Utils.hexStringToByteArray("E1106D00"), 0, standIn.memory, 12, 4);
		// The TLV has a single length byte, so this layout holds only messages shorter than 255
		// bytes; the 0xFE after it ends the TLV area.
		byte[] tlv = Utils.merge2Array(new byte[] { 0x03, (byte) ndef.length }, ndef);
		System.arraycopy(Utils.merge2Array(tlv, new byte[] { (byte) 0xFE }), 0, standIn.memory, 16, tlv.length + 1);
		standIn.ndef(message, 868, true);

		// What Android hands the app when it is tapped.
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, standIn.tag())
				.putExtra(NfcAdapter.EXTRA_ID, uid);

		Type2Tag tag = (Type2Tag) NFCTagFactory.getTag(intent);
		TagInfo info = tag.getTagInfo();
		System.out.println("UID:          " + Utils.bytesToHexString(info.getUid()));
		System.out.println("Manufacturer: " + info.getManufacturer());
		System.out.println("Product:      " + info.getName());

		FinalData memory = tag.readEntireMemory();
		byte[] pages = memory.getResult();
		// Pages are 4 bytes, so 231 pages come back as 924 bytes.
		System.out.println("Memory:       " + pages.length / 4 + " pages");
		for (int page = 0; page < 12; page++) {
			byte[] bytes = Arrays.copyOfRange(pages, page * 4, page * 4 + 4);
			System.out.printf("  page %3d: %s%n", page, Utils.bytesToHexString(bytes));
		}

		for (NdefRecord record : tag.readNdefRecord()) {
			if (TextRecord.isText(record)) {
				TextRecord text = TextRecord.parse(record);
				System.out.println("NDEF text:    [" + text.getLanguageCode() + "] " + text.getText());
			}
		}
	}
}
