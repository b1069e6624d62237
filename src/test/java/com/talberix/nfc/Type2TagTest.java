package com.talberix.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.FinalData;
import com.talberix.nfc.model.command.type2.ReadCnt;
import com.talberix.nfc.tag.TagInfo;
import com.talberix.nfc.tag.Type2Tag;
import com.talberix.nfc.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nfcstub.Type2StandIn;

@RunWith(RobolectricTestRunner.class)
public class Type2TagTest {

	private static final String NTAG213 = "0004040201000F03";
	private static final String NTAG213TT = "0004040203000F03";
	private static final String NTAG215 = "0004040201001103";
	private static final String NTAG216 = "0004040201001303";

	private Type2StandIn standIn;

	/** A stand-in NTAG21x whose every byte holds a value of its own, and the tag an app gets. */
	private Type2Tag tap(String version, int pages) {
		standIn = new Type2StandIn(Utils.hexStringToByteArray("04112233445566"), pages);
		standIn.version = version == null ? null : Utils.hexStringToByteArray(version);
		for (int i = 0; i < standIn.memory.length; i++) {
			// The i / 256 term keeps bytes 256 apart from matching: byte 1 is 7, while byte 257 is
			// 1799 + 1, which wraps to 8.
			standIn.memory[i] = (byte) (i * 7 + i / 256);
		}
		return (Type2Tag) NFCTagFactory.getTag(standIn.intent());
	}

	@Test
	public void tagInfoNamesManufacturerAndProductFromGetVersion() {
		TagInfo info = tap(NTAG216, 231).getTagInfo();
		assertEquals("NXP Semiconductors", info.getManufacturer());
		assertEquals("ISO/IEC14443, NTAG216", info.getName());

		// With no GET_VERSION reply, the manufacturer and the name stay null.
		TagInfo silent = tap(null, 231).getTagInfo();
		assertNull(silent.getManufacturer());
		assertNull(silent.getName());
	}

	@Test
	public void readEntireMemoryReadsThePagesOfEachProduct() {
		String[] versions = { NTAG213, NTAG213TT, NTAG215, NTAG216 };
		int[] pages = { 45, 46, 135, 231 };
		// Expected FAST_READ counts: 45 and 46 pages fit in one read, 135 pages take three and 231
		// take five.
		int[] fastReads = { 1, 1, 3, 5 };
		for (int i = 0; i < versions.length; i++) {
			FinalData memory = tap(versions[i], pages[i]).readEntireMemory();
			assertTrue(memory.isSuccessful());
			assertArrayEquals(standIn.memory, memory.getResult());
			assertEquals(fastReads[i], memory.getResponses().size());
		}
		// the last chunk of an NTAG216 stretches to page 230
		FinalData ntag216 = tap(NTAG216, 231).readEntireMemory();
		// The fifth read, 0x3A from page 180 to page 230, takes all 51 pages left.
		assertArrayEquals(new byte[] { 0x3a, (byte) 180, (byte) 230 },
				ntag216.getResponses().get(4).getCommand().getCommand());
	}

	@Test
	public void readEntireMemoryStopsAtTheFirstChunkThatFails() {
		// The NTAG216 version promises 231 pages, but only 135 exist, so the fourth read, from
		// page 135, fails; the result still holds the 135 pages read before it.
		FinalData memory = tap(NTAG216, 135).readEntireMemory();
		assertFalse(memory.isSuccessful());
		assertEquals(4, memory.getResponses().size());
		assertArrayEquals(standIn.memory, memory.getResult());
	}

	@Test
	public void writeSingleBlockPageThenReadSingleBlock() {
		Type2Tag tag = tap(NTAG213, 45);
		byte[] page = { 1, 2, 3, 4 };
		Data written = tag.writeSingleBlockPage(5, page);
		assertTrue(written.getResponse().isSuccessful());
		assertArrayEquals(new byte[] { 0x0A }, written.getResponse().getData());

		byte[] read = tag.readSingleBlock((byte) 5).getResponse().getData();
		// A read from page 5 returns four pages, bytes 20 to 35, beginning with the page just
		// written.
		assertArrayEquals(Arrays.copyOfRange(standIn.memory, 20, 36), read);
		assertArrayEquals(page, Arrays.copyOf(read, 4));
		// Page 44 is the last of 45, so a four-page read from it runs past the end and fails.
		assertFalse(tag.readSingleBlock((byte) 44).getResponse().isSuccessful());
	}

	@Test
	public void readOutEntireMemoryByReadingSinglePageReadsTheTailOfEachSize() {
		// the tail is re-read 1, 2 or 3 pages back
		for (int pages : new int[] { 231, 46, 45 }) {
			// 231, 46 and 45 pages leave 3, 2 and 1 pages after the whole four-page reads, so
			// every tail size is met.
			byte[] memory = tap(NTAG213, pages).readOutEntireMemoryByReadingSinglePage();
			assertArrayEquals(standIn.memory, memory);
		}
	}

	@Test
	public void getVersionReadSigAndReadCntAnswerFromTheTag() {
		Type2Tag tag = tap(NTAG216, 231);
		standIn.signature[31] = 0x55;
		standIn.counter = new byte[] { 0x12, 0x00, 0x00 };
		assertArrayEquals(standIn.version, tag.getVersion().getResponse().getData());
		Data sig = tag.readSig();
		assertEquals("Read Sig", sig.getCommand().getCmdName());
		assertArrayEquals(standIn.signature, sig.getResponse().getData());
		Data cnt = tag.sendTransparentModeCmd(new ReadCnt());
		assertArrayEquals(new byte[] { 0x39, 0x02 }, cnt.getCommand().getCommand());
		assertArrayEquals(standIn.counter, cnt.getResponse().getData());
	}

	@Test
	public void nfcPWAuthGivesPackOnlyForTheRightPassword() {
		Type2Tag tag = tap(NTAG216, 231);
		standIn.password = new byte[] { 1, 2, 3, 4 };
		standIn.pack = new byte[] { (byte) 0xAB, (byte) 0xCD };

		Data tooShort = tag.nfcPWAuth(new byte[] { 1, 2, 3 });
		assertFalse(tooShort.getResponse().isSuccessful());
		assertNull(tooShort.getCommand());
		assertEquals(-1, standIn.connectedTech);

		assertArrayEquals(standIn.pack, tag.nfcPWAuth(new byte[] { 1, 2, 3, 4 }).getResponse().getData());
		Data wrong = tag.nfcPWAuth(new byte[] { 1, 2, 3, 5 });
		assertFalse(wrong.getResponse().isSuccessful());
		// A wrong password brings back no PACK; the response is a failure carrying an IOException.
		assertTrue(wrong.getResponse().getException() instanceof java.io.IOException);
	}
}
