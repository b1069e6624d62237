package com.talberix.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.command.type5.NfcVSystemInformation;
import com.talberix.nfc.model.response.Type5Response;
import com.talberix.nfc.tag.TagInfo;
import com.talberix.nfc.tag.Type5Tag;
import com.talberix.nfc.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import nfcstub.Type5StandIn;

@RunWith(RobolectricTestRunner.class)
public class Type5TagTest {

	private static final byte NON_ADDRESSED = Type5Tag.REQ_DATARATE_HIGH;
	private static final byte ADDRESSED = Type5Tag.REQ_DATARATE_HIGH | Type5Tag.REQ_ADDRESS;
	private static final byte SELECTED = Type5Tag.REQ_DATARATE_HIGH | Type5Tag.REQ_SELECT;
	/** Least significant byte first, as Android gives it: byte 6 is the manufacturer. */
	private static final byte[] UID = Utils.hexStringToByteArray("11223344556602E0");

	private Type5StandIn standIn;
	private Type5Tag tag;

	/** A stand-in of 70 blocks of 4 bytes, each byte a value of its own, and the tag an app gets. */
	private void tap() {
		standIn = new Type5StandIn(UID, 70, 4);
		for (int i = 0; i < standIn.memory.length; i++) {
			// The 280 bytes wrap at 256, so bytes 256 to 279 hold 0 to 23 again.
			standIn.memory[i] = (byte) i;
		}
		tag = (Type5Tag) NFCTagFactory.getTag(standIn.intent());
	}

	private static byte[] payload(Data data) {
		// Checking success first makes a failed read fail here rather than handing back a payload
		// to compare.
		assertTrue(data.getResponse().isSuccessful());
		return ((Type5Response) data.getResponse()).getPayLoad();
	}

	private static void assertError(int code, Data data) {
		Type5Response response = (Type5Response) data.getResponse();
		assertFalse(response.isSuccessful());
		assertEquals(code, response.getErrorCode());
	}

	@Test
	public void tagInfoAndSystemInformation() {
		tap();
		TagInfo info = tag.getTagInfo();
		assertEquals("STMicroelectronics SA", info.getManufacturer());
		assertEquals("ISO/IEC15693, NFC Forum type 5", info.getName());
		NfcVSystemInformation system = tag.getSystemInfos();
		// Since NfcVSystemInformation adds one to each coded value, the tag reports 69 and 3 to
		// give 70 blocks of 4 bytes.
		assertEquals(70, system.getNumBlocks());
		assertEquals(4, system.getBlockSize());
	}

	@Test
	public void writeAndReadSingleAndMultipleBlocks() {
		tap();
		byte[] block = { 1, 2, 3, 4 };
		assertTrue(tag.writeSingleBlockCmd(ADDRESSED, 3, block).getResponse().isSuccessful());
		// A block written with an addressed request reads back with a non-addressed one, and the
		// other way round for multiple blocks.
		assertArrayEquals(block, payload(tag.readSingleBlockCmd(NON_ADDRESSED, 3)));
		byte[] blocks = { 9, 8, 7, 6, 5, 4, 3, 2 };
		assertTrue(tag.writeMultipleBlocksCmd(NON_ADDRESSED, 4, 2, blocks).getResponse().isSuccessful());
		assertArrayEquals(blocks, payload(tag.readMultipleBlocksCmd(ADDRESSED, 4, 2)));
		// Blocks 4 and 5 are bytes 16 to 23.
		assertArrayEquals(blocks, Arrays.copyOfRange(standIn.memory, 16, 24));
		// Blocks run from 0 to 69, so block 70 gives error 0x10.
		assertError(0x10, tag.readSingleBlockCmd(NON_ADDRESSED, 70));
	}

	@Test
	public void readOutEntireMemoryRawAndBySingleReads() {
		tap();
		byte[] raw = new byte[0];
		// The 70 blocks are read 32 at a time, as 32, 32 and then the 6 left; byte 3 of each
		// command holds the count minus one.
		int[] counts = { 32, 32, 6 };
		List<Data> reads = tag.readOutEntireMemoryRaw(NON_ADDRESSED);
		assertEquals(3, reads.size());
		for (int i = 0; i < reads.size(); i++) {
			assertEquals(counts[i] - 1, reads.get(i).getCommand().getCommand()[3]);
			raw = Utils.merge2Array(raw, payload(reads.get(i)));
		}
		assertArrayEquals(standIn.memory, raw);

		byte[] single = new byte[0];
		List<Data> singleReads = tag.readOutEntireMemoryByReadSingleCmd(ADDRESSED);
		assertEquals(70, singleReads.size());
		for (Data data : singleReads) {
			single = Utils.merge2Array(single, payload(data));
		}
		assertArrayEquals(standIn.memory, single);
	}

	@Test
	public void aLockedBlockRefusesWrites() {
		tap();
		assertTrue(tag.lockBlockCmd(ADDRESSED, 2).getResponse().isSuccessful());
		Data write = tag.writeSingleBlockCmd(ADDRESSED, 2, new byte[] { 1, 2, 3, 4 });
		assertError(0x12, write);
		assertEquals("The specified block is locked and its contents cannot be changed",
				((Type5Response) write.getResponse()).getErrorCodeDescription());
		// The security status of blocks 0 to 3 is 1 only for the locked block 2.
		assertArrayEquals(new byte[] { 0, 0, 1, 0 },
				payload(tag.getMultipleSecurityStatusCmd(NON_ADDRESSED, 0, 4)));
	}

	@Test
	public void inventoryQuietSelectAndResetToReady() {
		tap();
		standIn.dsfid = 0x33;
		byte[] inventory = payload(tag.sendInventoryCommand((byte) 0x26, null));
		// The inventory reply is the DSFID followed by the UID, in the order Android gives it.
		assertArrayEquals(Utils.merge2Array(new byte[] { 0x33 }, UID), inventory);
		// an addressed command carries the UID, a non-addressed one doesn't
		assertEquals("2220" + Utils.bytesToHexString(UID) + "05",
				Utils.bytesToHexString(tag.readSingleBlockCmd(ADDRESSED, 5).getCommand().getCommand()));
		// The non-addressed form is flags 02, command 20 and block 05; the addressed one sends
		// flags 22 and puts the UID before the block.
		assertEquals("022005",
				Utils.bytesToHexString(tag.readSingleBlockCmd(NON_ADDRESSED, 5).getCommand().getCommand()));

		// Stay Quiet is expected to get no reply, so its response reads as failed; the quiet tag
		// then ignores a non-addressed request.
		assertFalse(tag.stayQuietCmd(ADDRESSED).getResponse().isSuccessful());
		assertFalse(tag.readSystemInfo(NON_ADDRESSED).getResponse().isSuccessful());
		// Select brings the tag into the selected state, where requests with the select flag work
		// until Reset to Ready returns it to ready.
		assertTrue(tag.selectCmd(ADDRESSED).getResponse().isSuccessful());
		assertTrue(tag.readSingleBlockCmd(SELECTED, 0).getResponse().isSuccessful());
		assertTrue(tag.resetToReadyCmd(ADDRESSED).getResponse().isSuccessful());
		assertFalse(tag.readSingleBlockCmd(SELECTED, 0).getResponse().isSuccessful());
	}

	@Test
	public void afiAndDsfidShowInSystemInformationUntilLocked() {
		tap();
		assertTrue(tag.writeAfiCmd(ADDRESSED, (byte) 0x07).getResponse().isSuccessful());
		assertTrue(tag.writeDsfidCmd(ADDRESSED, (byte) 0x09).getResponse().isSuccessful());
		byte[] system = payload(tag.readSystemInfo(NON_ADDRESSED));
		// The payload lacks the response flag byte: info flags sit at 0 and the UID at 1 to 8,
		// then the DSFID at 9 and the AFI at 10, the layout NfcVSystemInformation parses.
		assertEquals(0x09, system[9]);
		assertEquals(0x07, system[10]);

		assertTrue(tag.lockAfiCmd(ADDRESSED).getResponse().isSuccessful());
		assertTrue(tag.lockDsfidCmd(ADDRESSED).getResponse().isSuccessful());
		// Once locked, AFI and DSFID writes fail with 0x12, the code shown above for a locked
		// block.
		assertError(0x12, tag.writeAfiCmd(ADDRESSED, (byte) 0x01));
		assertError(0x12, tag.writeDsfidCmd(ADDRESSED, (byte) 0x01));
	}

	@Test
	public void configurationIsWrittenAndReadBackExceptReadOnlyAddresses() {
		tap();
		assertTrue(tag.writeConfiguration(ADDRESSED, 0x01, 0x5A).getResponse().isSuccessful());
		Data read = tag.readConfiguration(ADDRESSED, 0x01);
		assertArrayEquals(new byte[] { 0x5A }, payload(read));
		// the manufacturer code comes before the UID
		assertEquals("22A002" + Utils.bytesToHexString(UID) + "01",
				Utils.bytesToHexString(read.getCommand().getCommand()));
		// Addresses 04, 05 and 07 make writeConfiguration throw "Read Only" instead of returning a
		// failed response.
		for (int address : new int[] { 0x04, 0x05, 0x07 }) {
			try {
				tag.writeConfiguration(ADDRESSED, address, 0);
				fail("address " + address + " is read only");
			} catch (IllegalArgumentException expected) {
				assertEquals("Read Only", expected.getMessage());
			}
		}
	}

	@Test
	public void formatNDEFWritesTheCapabilityContainer() {
		tap();
		assertTrue(tag.formatNDEF(NON_ADDRESSED).getResponse().isSuccessful());
		// Formatting writes blocks 0 and 1, which are the first 8 bytes.
		assertEquals("E1402300" + "0300FE00",
				Utils.bytesToHexString(Arrays.copyOf(standIn.memory, 8)));
		// Locking block 1 makes the next format fail.
		standIn.locked[1] = true;
		assertFalse(tag.formatNDEF(NON_ADDRESSED).getResponse().isSuccessful());
	}
}
