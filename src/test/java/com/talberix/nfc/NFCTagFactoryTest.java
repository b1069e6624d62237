package com.talberix.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.talberix.nfc.model.response.Type4Response;
import com.talberix.nfc.model.response.Type5Response;
import com.talberix.nfc.ndef.TextRecord;
import com.talberix.nfc.tag.Type2Tag;
import com.talberix.nfc.tag.Type4Tag;
import com.talberix.nfc.tag.Type5Tag;
import com.talberix.nfc.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import nfcstub.Type2StandIn;
import nfcstub.Type4StandIn;
import nfcstub.Type5StandIn;

@RunWith(RobolectricTestRunner.class)
public class NFCTagFactoryTest {

	private static final byte[] UID = Utils.hexStringToByteArray("11223344556602E0");

	@Test
	public void getTagPicksTheTagTypeFromTheTechList() {
		assertTrue(NFCTagFactory.getTag(new Type5StandIn(UID, 8, 4).intent()) instanceof Type5Tag);
		assertTrue(NFCTagFactory.getTag(new Type4StandIn(UID).intent()) instanceof Type4Tag);
		assertTrue(NFCTagFactory.getTag(new Type2StandIn(UID, 45).intent()) instanceof Type2Tag);

		// A tag that reports only NFC_A and an intent with no tag at all must both make getTag
		// throw IllegalArgumentException.
		Tag nfcAOnly = new Tag(UID, new int[] { TagTechnology.NFC_A }, new Bundle[] { new Bundle() }, 1, 1L, null);
		Intent[] unsupported = { new Intent(NfcAdapter.ACTION_TECH_DISCOVERED),
				new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcAOnly) };
		for (Intent intent : unsupported) {
			try {
				NFCTagFactory.getTag(intent);
				// fail throws an AssertionError, which the IllegalArgumentException catch does not
				// swallow, so a tag returned here fails the test.
				fail("no supported tag in " + intent);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void updateNdefMessageThenReadNdefRecord() throws Exception {
		Type2StandIn standIn = new Type2StandIn(UID, 45);
		// An NDEF tag with no message yet, room for 100 bytes, and writable.
		standIn.ndef(null, 100, true);
		Type2Tag tag = (Type2Tag) NFCTagFactory.getTag(standIn.intent());
		tag.getVersion(); // leaves MifareUltralight connected
		assertTrue(tag.updateNdefMessage(new NdefRecord[] { NdefRecord.createTextRecord("de", "Hallo") }));

		NdefRecord[] records = tag.readNdefRecord();
		assertEquals(1, records.length);
		TextRecord text = TextRecord.parse(records[0]);
		assertEquals("de", text.getLanguageCode());
		assertEquals("Hallo", text.getText());
	}

	@Test
	public void updateNdefMessageRefusesAReadOnlyTagAndAMessageTooLarge() throws Exception {
		NdefRecord[] held = { NdefRecord.createTextRecord("en", "held") };
		Type4StandIn readOnly = new Type4StandIn(UID);
		// Two ways to be refused: a read-only NDEF area of 100 bytes, and a writable one of only
		// 10 bytes, smaller than the encoded text record holding "a new text".
		readOnly.ndef(new NdefMessage(held), 100, false);
		Type4StandIn small = new Type4StandIn(UID);
		small.ndef(new NdefMessage(held), 10, true);
		for (Type4StandIn standIn : new Type4StandIn[] { readOnly, small }) {
			Type4Tag tag = (Type4Tag) NFCTagFactory.getTag(standIn.intent());
			try {
				tag.updateNdefMessage(new NdefRecord[] { NdefRecord.createTextRecord("en", "a new text") });
				fail("refused");
			} catch (IllegalArgumentException expected) {
			}
			// A refusal must leave the held record in place, so nothing was written.
			assertArrayEquals(held, standIn.ndefMessage.getRecords());
			// Ndef is closed again, so IsoDep can connect
			assertEquals(2, tag.readCapabilityContainer().getResponses().size());
		}
	}

	@Test
	public void updateNdefMessageFormatsAnNdefFormatableTag() throws Exception {
		Type5StandIn standIn = new Type5StandIn(UID, 8, 4);
		standIn.formatable();
		Type5Tag tag = (Type5Tag) NFCTagFactory.getTag(standIn.intent());
		NdefRecord[] records = { NdefRecord.createUri("https://example.com/") };
		assertTrue(tag.updateNdefMessage(records));
		assertTrue(standIn.isNdef);
		assertArrayEquals(records, standIn.ndefMessage.getRecords());
	}

	@Test
	public void textRecordIsTextOnlyForWellFormedTextRecords() {
		assertTrue(TextRecord.isText(NdefRecord.createTextRecord("en", "")));
		assertFalse(TextRecord.isText(NdefRecord.createUri("https://example.com/")));
		// a language code longer than the payload
		assertFalse(TextRecord.isText(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
				new byte[0], new byte[] { 0x05, 'e', 'n' })));
		// Status byte 0x82 sets the UTF-16 bit and a language length of 2; the FE FF byte order
		// mark means big-endian, so 00 41 decodes to "A" with the mark dropped.
		TextRecord utf16 = TextRecord.parse(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
				new byte[0], new byte[] { (byte) 0x82, 'e', 'n', (byte) 0xFE, (byte) 0xFF, 0x00, 'A' }));
		assertEquals("A", utf16.getText());
	}

	@Test
	public void responseDescriptionsForKnownAndUnknownCodes() {
		assertEquals("Command completed successfully", new Type4Response(new byte[] { (byte) 0x90, 0x00 }).getStatusDescription());
		// Listed codes, including the RFU one, give their table text; the unlisted 0x1234 and a
		// response holding only an exception both give "Unknown response code".
		assertEquals("RFU", new Type4Response(new byte[] { 0x6A, (byte) 0xF5 }).getStatusDescription());
		assertEquals("length incorrect (procedure)(ISO 7816-3)", new Type4Response(new byte[] { 0x67, 0x10 }).getStatusDescription());
		assertEquals("Unknown response code", new Type4Response(new byte[] { 0x12, 0x34 }).getStatusDescription());
		assertEquals("Unknown response code", new Type4Response(new IOException("Tag was lost.")).getStatusDescription());
		// The status is read from the last two bytes, so a data byte before 91 00 still counts as
		// success, while 6A 82 does not.
		assertTrue(new Type4Response(new byte[] { 0x01, (byte) 0x91, 0x00 }).isSuccessful());
		assertFalse(new Type4Response(new byte[] { 0x6A, (byte) 0x82 }).isSuccessful());

		assertEquals("The specified block is not available", new Type5Response(new byte[] { 0x01, 0x10 }).getErrorCodeDescription());
		// With the error flag set in the first byte, the second byte is the error code; an
		// unlisted code gives null rather than a fallback text.
		assertNull(new Type5Response(new byte[] { 0x01, 0x7F }).getErrorCodeDescription());
		// With the flag clear, the description is "No error" and getErrorCode gives 0x0F whatever
		// the second byte holds.
		Type5Response ok = new Type5Response(new byte[] { 0x00, 0x10 });
		assertEquals("No error", ok.getErrorCodeDescription());
		assertEquals(0x0F, ok.getErrorCode());
	}

	@Test
	public void utilsConversions() {
		assertEquals("0AFF80", Utils.bytesToHexString(new byte[] { 0x0A, (byte) 0xFF, (byte) 0x80 }));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, (byte) 0x80 }, Utils.hexStringToByteArray("0aFF80"));
		// Eight digits per byte, most significant bit first: 0x05 gives 00000101 and 0x85 gives
		// 10000101.
		assertEquals("0000010110000101", Utils.bytesToBinaryString(new byte[] { 0x05, (byte) 0x85 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Utils.merge2Array(new byte[] { 1 }, new byte[] { 2, 3 }));
		assertTrue(Utils.isHexadecimal("0aFF"));
		// A 0x prefix and the empty string are both rejected; parsing accepts either letter case,
		// while bytesToHexString writes upper case.
		assertFalse(Utils.isHexadecimal("0x0A"));
		assertFalse(Utils.isHexadecimal(""));
	}
}
