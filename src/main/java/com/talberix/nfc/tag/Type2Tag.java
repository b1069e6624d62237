/*
 * Drives an NFC Forum Type 2 tag over Android's MifareUltralight technology, with an Ndef view of
 * the same tag for NDEF messages. Every raw command goes through sendTransparentModeCmd, which
 * connects on demand and wraps the reply, or a caught IOException, in a Type2Response inside Data.
 * getTagInfo uses GET_VERSION to fill in the manufacturer and product name, and readEntireMemory
 * picks how many pages to read from that name. The NDEF methods close the raw connection first,
 * since Android allows only one technology of a tag to be connected at a time.
 */
package com.talberix.nfc.tag;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.util.Log;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.FinalData;
import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.model.command.type2.FastRead;
import com.talberix.nfc.model.command.type2.GetVersion;
import com.talberix.nfc.model.command.type2.PasswordAuth;
import com.talberix.nfc.model.command.type2.Read;
import com.talberix.nfc.model.command.type2.ReadCnt;
import com.talberix.nfc.model.command.type2.ReadSig;
import com.talberix.nfc.model.command.type2.Write;
import com.talberix.nfc.model.response.Type2Response;
import com.talberix.nfc.ndef.NDEFTaskManager;
import com.talberix.nfc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Type2Tag extends NFCTag {
	
	private static final String TAG = "TalberixNfc";

	public static final byte CMD_READ_SIG = (byte)0x3C;
	public static final byte CMD_READ  = (byte) 0x30;
	public static final byte CMD_WRITE = (byte) 0xA2;
	public static final byte CMD_PWD_AUTH = (byte) 0x1B;
	public static final byte CMD_GET_VERSION = (byte)0x60;
	public static final byte CMD_READ_CNT = (byte)0x39;
	public static final byte CMD_COMP_WRITE = (byte)0xA0;
	public static final byte CMD_FAST_READ = (byte)0x3A;
	public static final byte BLOCK_SIZE = 0x04;
	
	/**
	 * Total attempts per page in readPageByReadCmd.
	 */
	private static int RETRY_COUNT = 3;
	
	/**
	 * Compared with bytes 2, 3, 4 and 6 of the GET_VERSION reply in getTagInfo.
	 */
	private static final byte[] TAG213 = {(byte)0x04, (byte)0x02, (byte)0x01, (byte)0x0f};
	private static final byte[] TAG213TT = {(byte)0x04, (byte)0x02, (byte)0x03, (byte)0x0f};
	private static final byte[] TAG215 = {(byte)0x04, (byte)0x02, (byte)0x01, (byte)0x11};
	private static final byte[] TAG216 = {(byte)0x04, (byte)0x02, (byte)0x01, (byte)0x13};
	
	/**
	 * readEntireMemory reads pages 0 through one less than these limits.
	 */
	private static final short MAX_ADDRESS_PAGE_NTAG213 = 45;
	private static final short MAX_ADDRESS_PAGE_NTAG213TT = 46;
	private static final short MAX_ADDRESS_PAGE_NTAG215 = 135;
	private static final short MAX_ADDRESS_PAGE_NTAG216 = 231;
	
	/**
	 * Ndef.get returns null for a tag without NDEF support; readNdefRecord then gets an empty
	 * array.
	 */
	private final Ndef ndef;
	/**
	 * Counts consecutive failed reads of one page and is reset to zero on success or after the
	 * last attempt.
	 */
	int curRetryCount;
	
	public Type2Tag(Tag tag, TagInfo info) {
		this.curRetryCount = 0;
		this.info = info;
		tagTech = MifareUltralight.get(tag);
		ndef = Ndef.get(tag);
	}
	
	private boolean isMifareUltralight() {
		return Arrays.asList(info.getTechList()).contains(MifareUltralight.class.getName());
	}
	
	@Override
	public TagInfo getTagInfo() {		
		
		String name = null;
		
		// If GET_VERSION fails, info is returned without this call setting a manufacturer or name.
		Data result = getVersion();
		
		if(!result.getResponse().isSuccessful()) {
			return info;
		}
		
		byte[] version = result.getResponse().getData();
		
		info.setManufacturer(Utils.manufacturerCodeMap.get(version[1]));
		
		
		//Check for NTAG21X family tags
		byte[] productName = {version[2],version[3],version[4],version[6]};
		
		// The four selected bytes must match a table exactly; any other combination is named a
		// generic Type 2 tag.
		if(Arrays.equals(productName, TAG213)) {
			name = "ISO/IEC14443, " + "NTAG213";
		}else if(Arrays.equals(productName, TAG213TT)) {
			name = "ISO/IEC14443, " + "NTAG213 TT";
		}else if(Arrays.equals(productName, TAG215)) {
			name = "ISO/IEC14443, " + "NTAG215";
		}else if(Arrays.equals(productName, TAG216)) {
			name = "ISO/IEC14443, " + "NTAG216";
		}else {
			name = "ISO/IEC14443, " + "NFC Forum type 2";
		}
		info.setName(name);
		
		return info;
	}
	
	public Data getVersion() {
		GetVersion getVer = new GetVersion();		
		return sendTransparentModeCmd(getVer);
	}
	
	private Data readCnt() {
		ReadCnt readCnt = new ReadCnt();		
		
		return sendTransparentModeCmd(readCnt);
	}
	
	public Data readSig() {
		ReadSig readSig = new ReadSig();		
		
		return sendTransparentModeCmd(readSig);
	}
	
	/**
	 * Reads with READ at pages 0, 4, 8 and so on, treating each reply as four pages, until a page
	 * fails three times. It then re-reads one, two or three pages back to pick up the final pages.
	 * For example, if page 44 fails, the read at 43 has its first four bytes (page 43, already
	 * held) dropped.
	 */
	public byte[] readOutEntireMemoryByReadingSinglePage() {
		
		byte[] result = new byte[0];
		
		byte[] pageData;
		Data singleBlockResult = null;
		
		int pageCurrent = 0x00;
		do {
			singleBlockResult = readPageByReadCmd(pageCurrent);
			
			if(singleBlockResult == null || !singleBlockResult.getResponse().isSuccessful()) {
				break;
			}
			
			pageData = singleBlockResult.getResponse().getData();
			result = Utils.merge2Array(result, pageData);
			
			pageCurrent += Type2Tag.BLOCK_SIZE;
		}while(true);
		
		// Each fallback starts one page further back and skips 4 bytes for every page already
		// held.
		singleBlockResult = readPageByReadCmd(pageCurrent-1);
		
		if(singleBlockResult == null) {
			singleBlockResult = readPageByReadCmd(pageCurrent-2);
			if(singleBlockResult == null) {
				singleBlockResult = readPageByReadCmd(pageCurrent-3);
				if(singleBlockResult != null) {
					byte[] tmp = new byte[singleBlockResult.getResponse().getData().length - 3 * Type2Tag.BLOCK_SIZE];
			    	System.arraycopy(singleBlockResult.getResponse().getData(), 3 * Type2Tag.BLOCK_SIZE, tmp, 0, tmp.length);
			    	result = Utils.merge2Array(result, tmp);
				}
			}else {
				byte[] tmp = new byte[singleBlockResult.getResponse().getData().length - 2 * Type2Tag.BLOCK_SIZE];
		    	System.arraycopy(singleBlockResult.getResponse().getData(), 2 * Type2Tag.BLOCK_SIZE, tmp, 0, tmp.length);
		    	result = Utils.merge2Array(result, tmp);
			}
		}else {
			byte[] tmp = new byte[singleBlockResult.getResponse().getData().length - 1 * Type2Tag.BLOCK_SIZE];
	    	System.arraycopy(singleBlockResult.getResponse().getData(), 1 * Type2Tag.BLOCK_SIZE, tmp, 0, tmp.length);
	    	result = Utils.merge2Array(result, tmp);
		}
		return result;
	}
	
	/**
	 * Retries the same page by recursion and returns null rather than a failed result, so callers
	 * only need a null check. Three failures raise the count to 1, 2 and then 3, which exceeds 2,
	 * so the count resets and null is returned.
	 */
	private Data readPageByReadCmd(int page) {
		// The page is narrowed to a byte, so only its low eight bits reach the command.
		Data result = sendTransparentModeCmd(new Read((byte)page));
		
		if(result.getResponse().isSuccessful()) {
			/* this part means the reading page is successful */
			curRetryCount = 0;
			return result;
		}
		
		curRetryCount++;
		if(curRetryCount > RETRY_COUNT -1) {
			/* this part means the reading page is failed */
			curRetryCount = 0;
			return null;
		}
		else {
			/* Recursive call */
			Log.d(TAG, "Retry to read page: " + page + "retrycount: " + curRetryCount);
			return readPageByReadCmd(page);
		}
	}
	
	/**
	 * Reads FAST_READ chunks of up to 45 pages and stops at the first failed chunk. results keeps
	 * every reply, including the failed one, while the merged bytes hold only successful data.
	 */
	public FinalData readEntireMemory(){
		TagInfo tagInfo = getTagInfo();
		List<Data> results = new ArrayList<Data>();
		byte blockCount = 0;
		int maxAddress = 0;
		byte[] finalResponse = new byte[0];
		
		/* Identify the product name */
		if(tagInfo.getName().contains("TAG213 TT")) {
				maxAddress = MAX_ADDRESS_PAGE_NTAG213TT;
		}else if(tagInfo.getName().contains("TAG215")) {
				maxAddress = MAX_ADDRESS_PAGE_NTAG215;
		}else if(tagInfo.getName().contains("TAG216")) {
				maxAddress = MAX_ADDRESS_PAGE_NTAG216;
		}else if(tagInfo.getName().contains("NTAG213")) {
				maxAddress = MAX_ADDRESS_PAGE_NTAG213;
		}
		else
		{
				maxAddress = MAX_ADDRESS_PAGE_NTAG213;
		}
		
		/* When use fast read command, each time only can read 45 blocks */
		
		blockCount = (byte) (maxAddress / 45);
		    	 
		// blockCount is maxAddress / 45 rounded down, and the last chunk is stretched to
		// maxAddress - 1. For example, 231 gives five chunks, with the last widened from 180–224
		// to 180–230; 46 gives one chunk, 0–45.
		for(int i=0;i<blockCount;i++) {
		    int startAddress = i * 45;
		    int endAddress = startAddress + 44;
		    if(i == (blockCount-1)) {
		    	if(((maxAddress-1) > endAddress)) {
		    		endAddress = maxAddress -1;
		    	}
		    }
		    results.add(sendTransparentModeCmd(new FastRead(startAddress, endAddress)));

		    Data lastResult = results.get(results.size()-1);
		    if(lastResult.getResponse().isSuccessful()) {
		    	byte[] tmp = lastResult.getResponse().getData();
		    	finalResponse = Utils.merge2Array(finalResponse, tmp);
		    }else {
		    	break;
		    }
		}
		
		FinalData finalData = new FinalData(results);
		finalData.setResult(finalResponse);
		return finalData;
	}
	
	public Data readSingleBlock(byte address) {			
		return sendTransparentModeCmd(new Read(address));
	}
	
	public Data writeSingleBlockPage(int offset, byte[] data) {
		return sendTransparentModeCmd(new Write(offset, data));
	}
	
	/**
	 * A null password, or one of any length but four bytes, returns a failed response without
	 * contacting the tag, and that Data carries no command.
	 */
	public Data nfcPWAuth(byte[] passWord) {
		if(passWord != null && passWord.length == 4) {
			return sendTransparentModeCmd(new PasswordAuth(passWord));
		}else {
			return new Data(new Type2Response(new IllegalArgumentException("Password length must be 4.")));
		}
	}
	
	@Override
	public Data sendTransparentModeCmd(byte[] cmd) {
		return sendTransparentModeCmd(new Command(cmd));		
	}

	/**
	 * Only IOException becomes a failed response; other exceptions from connecting or sending
	 * reach the caller.
	 */
	@Override
	public Data sendTransparentModeCmd(Command cmd) {
		try {
			checkConnection();
			
			byte[] response = ((MifareUltralight) tagTech).transceive(cmd.getCommand());
			return new Data(cmd, new Type2Response(response));
		} catch (IOException e) {
			return new Data(cmd, new Type2Response(e));
		}
	}
	
	/**
	 * Closes the raw connection so NDEFTaskManager can connect through Ndef; the next raw command
	 * reconnects through checkConnection.
	 */
	public NdefRecord[] readNdefRecord() throws IOException, FormatException {
		if(tagTech.isConnected()) {
			tagTech.close();
		}
		
		return NDEFTaskManager.readRecords(ndef);
	}
	
	/**
	 * Same hand-over as readNdefRecord; the write throws if the tag is read-only or the message
	 * exceeds its capacity.
	 */
	public boolean updateNdefMessage(NdefRecord[] ndefRecord) throws IOException, IllegalArgumentException,
				FormatException {
			if(tagTech.isConnected()) {
				tagTech.close();
			}
			
			return NDEFTaskManager.writeNdefRecordsToTag(ndef, ndefRecord);
		}

}
