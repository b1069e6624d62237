package com.talberix.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.FinalData;
import com.talberix.nfc.model.response.Type4Response;
import com.talberix.nfc.tag.TagInfo;
import com.talberix.nfc.tag.Type4Tag;
import com.talberix.nfc.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nfcstub.Type4StandIn;

@RunWith(RobolectricTestRunner.class)
public class Type4TagTest {

	/** 15 bytes, mapping 2.0, MLe 0x3B, MLc 0x34, NDEF file E104 of 0x0400 bytes, free access. */
	private static final String CC = "000F20003B00340406E10404000000";
	private static final String SYSTEM_FILE = "0012800002E5A1B2C3D4E5F600013F000000";

	private Type4StandIn standIn;

	private Type4Tag tap(String uid) {
		standIn = new Type4StandIn(Utils.hexStringToByteArray(uid));
		standIn.files.put(0xE103, Utils.hexStringToByteArray(CC));
		standIn.files.put(0xE104, new byte[0x400]);
		standIn.files.put(0xE101, Utils.hexStringToByteArray(SYSTEM_FILE));
		return (Type4Tag) NFCTagFactory.getTag(standIn.intent());
	}

	@Test
	public void tagInfoNamesTheProductFromTheUid() {
		// The product name is expected to follow the UID's second byte, E5 or C4; a UID not
		// starting with 02 gets only the generic type 4 name.
		TagInfo info = tap("02E5A1B2C3D4E5").getTagInfo();
		assertEquals("STMicroelectronics SA", info.getManufacturer());
		assertEquals("ISO/IEC7816, ST25TA512", info.getName());
		assertEquals("ISO/IEC7816, ST25TA64K", tap("02C4A1B2C3D4E5").getTagInfo().getName());
		assertEquals("ISO/IEC7816, NFC Forum type 4", tap("04A1B2C3D4E5F6").getTagInfo().getName());
	}

	@Test
	public void readCapabilityContainerAndSystemFile() {
		Type4Tag tag = tap("02E5A1B2C3D4E5");
		FinalData cc = tag.readCapabilityContainer();
		assertTrue(cc.isSuccessful());
		assertEquals(CC, Utils.bytesToHexString(cc.getResult()));
		// The first command selects the NDEF application by name; the fourth reads 0x0F bytes from
		// offset 0, the 15 bytes the container says it has.
		assertEquals("00A4040007D2760000850101",
				Utils.bytesToHexString(cc.getResponses().get(0).getCommand().getCommand()));
		assertEquals("00B000000F",
				Utils.bytesToHexString(cc.getResponses().get(3).getCommand().getCommand()));

		FinalData system = tag.readSystemFile();
		assertTrue(system.isSuccessful());
		assertEquals(SYSTEM_FILE, Utils.bytesToHexString(system.getResult()));
	}

	@Test
	public void aFileTheTagLacksGivesStatus6A82() {
		Type4Tag tag = tap("02E5A1B2C3D4E5");
		standIn.files.remove(0xE101);
		FinalData system = tag.readSystemFile();
		assertFalse(system.isSuccessful());
		// The read stops at the second command, the one answered with 6A82.
		assertEquals(2, system.getResponses().size());
		Type4Response response = (Type4Response) system.getLastResponse();
		assertEquals(Integer.valueOf(0x6A82), response.getStatus());
		assertEquals("File or application not found", response.getStatusDescription());
	}

	@Test
	public void writeTextProcessWritesInChunksThatReadNDEFFileGivesBack() {
		Type4Tag tag = tap("02E5A1B2C3D4E5");
		// text length, then the writes of at most MLc 0x34 bytes with the 2-byte length before it:
		// 104 bytes fill two writes, and 118 bytes of text fill two reads of MLe 0x3B
		int[][] cases = { { 120, 52, 52, 18 }, { 102, 52, 52 }, { 118, 52, 52, 16 } };
		for (int[] c : cases) {
			byte[] text = new byte[c[0]];
			for (int i = 0; i < text.length; i++) {
				// The letters are shifted by the text length, so each case writes bytes that
				// differ from the previous case's bytes at the same offsets.
				text[i] = (byte) ('a' + (i + c[0]) % 26);
			}
			FinalData written = tag.writeTextProcess(text);
			assertTrue(written.isSuccessful());
			int updates = 0;
			for (Data data : written.getResponses()) {
				byte[] command = data.getCommand().getCommand();
				if (command[1] == (byte) 0xD6) {
					updates++;
					assertEquals(c[updates], command[4]);
					// Each UPDATE BINARY (0xD6) starts where the last one ended, at offsets 0, 52
					// and 104, all small enough for the low offset byte.
					assertEquals((updates - 1) * 52, command[3]);
				}
			}
			assertEquals(c.length - 1, updates);
			byte[] expected = Utils.merge2Array(new byte[] { 0x00, (byte) c[0] }, text);
			// The cases share one tag and the first is the longest, so only the length prefix and
			// the text are compared; the bytes after them are left over from earlier writes.
			assertArrayEquals(expected, Arrays.copyOf(standIn.files.get(0xE104), c[0] + 2));

			FinalData read = tag.readNDEFFile();
			assertTrue(read.isSuccessful());
			assertArrayEquals(text, read.getResult());
		}

		try {
			// 0x400 bytes of text plus the 2-byte length would overrun the 0x400-byte NDEF file.
			tag.writeTextProcess(new byte[0x400]);
			fail("data larger than the NDEF file");
		} catch (IllegalArgumentException expectedError) {
			assertEquals("Data is too big.", expectedError.getMessage());
		}
	}

	@Test
	public void formatNdefOnMifareDesfireCreatesTheNdefApplication() {
		Type4Tag tag = tap("04A1B2C3D4E5F6");
		standIn.application = null;
		standIn.files.clear();
		// With no application and no files, even the capability container can't be read.
		assertFalse(tag.readCapabilityContainer().isSuccessful());

		FinalData format = tag.formatNdefOnMifareDesfire();
		assertTrue(format.isSuccessful());
		// Formatting takes six commands and leaves the same container that tap installs, along
		// with a 0x400-byte NDEF file.
		assertEquals(6, format.getResponses().size());
		FinalData cc = tag.readCapabilityContainer();
		assertTrue(cc.isSuccessful());
		assertEquals(CC, Utils.bytesToHexString(cc.getResult()));
		assertEquals(0x400, standIn.files.get(0xE104).length);
	}
}
