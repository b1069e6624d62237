/*
 * Drives an ISO-DEP (NFC Forum type 4) tag by sending raw APDU commands, collecting each
 * command/response pair into a FinalData so callers can inspect the whole exchange. NDEF reads and
 * writes go through ndefSelect: it selects the application, reads the capability container, parses
 * it into cc, then selects the NDEF file whose ID the container names. The chunk loops in
 * writeTextProcess and readNDEFFile then size their transfers from cc, so cc must be set by
 * ndefSelect before them. The NdefRecord methods instead close the IsoDep connection and use the
 * Ndef or NdefFormatable object chosen in the constructor.
 */
package com.talberix.nfc.tag;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.util.Log;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.FinalData;
import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.model.command.type4.ReadBinary;
import com.talberix.nfc.model.command.type4.SelectApplication;
import com.talberix.nfc.model.command.type4.SelectCapabilityContainer;
import com.talberix.nfc.model.command.type4.SelectNdefFile;
import com.talberix.nfc.model.command.type4.SelectSystemFile;
import com.talberix.nfc.model.command.type4.UpdateBinary;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TCreateCCFileFreeAccess;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TCreateNDEFApplication;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TCreateNDEFFileFreeAccess;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TSelectNDEFApplication;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TWriteCCFile;
import com.talberix.nfc.model.command.type4.desfire.DESFIRET4TWriteEmptyNDEF;
import com.talberix.nfc.model.response.Response;
import com.talberix.nfc.model.response.Type4Response;
import com.talberix.nfc.ndef.NDEFTaskManager;
import com.talberix.nfc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Type4Tag extends NFCTag {
	
	/**
	 * Compared with the second UID byte in getTagInfo to pick a more specific tag name.
	 */
	private static final byte ST25TA512_PRODUCT_CODE = (byte)0xE5;
	private static final byte ST25TA02_PRODUCT_CODE = (byte)0xE2;
	private static final byte ST25TA16_PRODUCT_CODE = (byte)0xC5;
	private static final byte ST25TA64_PRODUCT_CODE = (byte)0xC4;
	
	/**
	 * Passed to IsoDep.setTimeout, which takes milliseconds, each time checkConnection runs.
	 */
	private static final short TIMEOUT = 1000;
	// Log info
	private final static String TAG = "TalberixNfc";

	

	/**
	 * Holds the capability-container fields decoded by parseCCLayout; the default of 256 for
	 * maxBytesRead is overwritten on every parse.
	 */
	private static class CapabilityContainer {

		private short length;
		private short mappingVersion;
		private int maxBytesRead = 256;
		private int maxBytesWritten;
		private short ndefTField;
		private short ndefLField;
		private int ndefFileId;
		private int ndefMaxFileLength;
		private short ndefReadAccess;
		private short ndefWriteAccess;
		
		public CapabilityContainer() {
		}
		
		public short getLength() {
			return length;
		}

		public short getMappingVersion() {
			return mappingVersion;
		}

		public int getMaxBytesRead() {
			return maxBytesRead;
		}

		public int getMaxBytesWritten() {
			return maxBytesWritten;
		}

		public int getNdefFileId() {
			return ndefFileId;
		}

		public short getNdefLField() {
			return ndefLField;
		}

		public int getNdefMaxFileLength() {
			return ndefMaxFileLength;
		}

		public short getNdefReadAccess() {
			return ndefReadAccess;
		}
		public short getNdefTField() {
			return ndefTField;
		}
		public short getNdefWriteAccess() {
			return ndefWriteAccess; 
		}


		public void setLength(short length) {
			this.length = length;
		}

		public void setMappingVersion(short mappingVersion) {
			this.mappingVersion = mappingVersion;
		}

		public void setMaxBytesRead(int maxBytesRead) {
			this.maxBytesRead = maxBytesRead;
		}

		public void setMaxBytesWritten(int maxBytesWritten) {
			this.maxBytesWritten = maxBytesWritten;
		}

		public void setNdefFileId(int ndefFileId) {
			this.ndefFileId = ndefFileId;
		}

		public void setNdefLField(short ndefLField) {
			this.ndefLField = ndefLField;
		}

		public void setNdefMaxFileLength(int ndefMaxFileLength) {
			this.ndefMaxFileLength = ndefMaxFileLength;
		}

		public void setNdefReadAccess(short ndefReadAccess) {
			this.ndefReadAccess = ndefReadAccess;
		}

		public void setNdefTField(short ndefTField) {
			this.ndefTField = ndefTField;
		}

		public void setNdefWriteAccess(short ndefWriteAccess) {
			this.ndefWriteAccess = ndefWriteAccess;
		}

	}
	
	public static final Integer APDU_RESPONSE_SUCCESS = 0x9000;
	public static final Integer APDU_RESPONSE_SUCCESS_1 = 0x9100;

	private Ndef ndef = null;
	private NdefFormatable ndefFormatable = null;
	/**
	 * Stays null until ndefSelect parses a container whose read and write sizes are both positive;
	 * a rejected container leaves the previous value in place.
	 */
	private CapabilityContainer cc;

	/**
	 * Initialize a tag.
	 * @param tag Android's tag.
	 * @param tagInfo the {@link TagInfo}.
	 */
	public Type4Tag(Tag tag, TagInfo tagInfo) {
		
		// tagTech is always IsoDep; Ndef is preferred when listed, and if neither Ndef nor
		// NdefFormatable is listed both stay null, so updateNdefMessage returns false.
		this.info = tagInfo;
		this.tagTech = IsoDep.get(tag);
		List<String> techList = Arrays.asList(tagInfo.getTechList());
		if (techList.contains(Ndef.class.getName())) {
			this.ndef = Ndef.get(tag);
			this.ndefFormatable = null;
		} else if (techList.contains(NdefFormatable.class.getName())) {
			this.ndefFormatable = NdefFormatable.get(tag);
			this.ndef = null;
		}
	}

	@Override
	public TagInfo getTagInfo() {
		info.setManufacturer(Utils.manufacturerCodeMap.get(info.getUid()[0]));
		// The byte is sign-extended to int, as are the byte case constants, so a UID byte 0xE5
		// gives -27 on both sides and still matches; unmatched codes keep the generic name set
		// below.
		int productCode = info.getUid()[1];
		info.setName("ISO/IEC7816, NFC Forum type 4");
		switch (productCode) {
		case ST25TA512_PRODUCT_CODE: info.setName("ISO/IEC7816, ST25TA512"); break;
		case ST25TA02_PRODUCT_CODE: info.setName("ISO/IEC7816, ST25TA02K"); break;
		case ST25TA16_PRODUCT_CODE: info.setName("ISO/IEC7816, ST25TA16K"); break;
		case ST25TA64_PRODUCT_CODE: info.setName("ISO/IEC7816, ST25TA64K"); break;
		}
		return info;
	}
	
	@Override
	public Data sendTransparentModeCmd(byte[] sentRawCmd) {
		return sendTransparentModeCmd(new Command(sentRawCmd));
	}
	
	@Override
	public Data sendTransparentModeCmd(Command command) {
		try {
			this.checkConnection();
			// An IOException is turned into an error response rather than thrown, so callers must
			// check isSuccessful instead of catching.
			byte rawResp[] = ((IsoDep)this.tagTech).transceive(command.getCommand());
			return new Data(command, new Type4Response(rawResp));
		} catch (IOException e) {
			return new Data(command, new Type4Response(e));
		}
	}
	
 
	/**
	 * Sends the commands one after another, stopping at the first unsuccessful response.
	 * 
	 * @param commands sent commands.
	 * @return responses from sending the commands to the tag.
	 */
	private FinalData sendTransparentModeCmds(Command[] commands){
		// The failing Data is added before the loop breaks, so getLastResponse on the result is
		// the failing response.
		List<Data> datas = new ArrayList<Data>();
		for (Command command : commands) {
			Data data = sendTransparentModeCmd(command);
			datas.add(data);
			if (!data.getResponse().isSuccessful())
				break;
		}
		return new FinalData(datas);
	}


	public FinalData writeTextProcess(byte[] data)
	{
		// nbOfwrites is the index of the final, possibly short, chunk computed below.
		int nbOfwrites = 0;
		int length = data.length;
		// prefix the data with its 2-byte length
		byte[] length_array = new byte[2];
		// Big-endian length prefix: 300 data bytes give 0x01 0x2C, making 302 bytes to write from
		// file offset 0.
		length_array[0] = (byte)((length >> 8) & 0xFF);
		length_array[1] = (byte)(length & 0xFF);
		byte[] data_withlen = Utils.merge2Array(length_array, data);
		Log.d(TAG, "Number of bytes to write into NFC Tag: " + data_withlen.length + "\nbyte in hex: " +  Utils.bytesToHexString(data_withlen));

		FinalData finalData = ndefSelect();
		if(!finalData.isSuccessful())
			return finalData;
		// cc is only valid after ndefSelect succeeded, so the size check must come after it; the
		// check throws instead of returning a failed FinalData.
		if( data_withlen.length > cc.getNdefMaxFileLength())
		{
			throw new IllegalArgumentException("Data is too big.");
		}
		
		// write in chunks of at most maxBytesWritten bytes
		nbOfwrites = data_withlen.length / cc.getMaxBytesWritten();
		Data singleData;
		int from;
		int to;
		
		 // Example with 302 bytes and maxBytesWritten 246: nbOfwrites is 1, chunk 0 covers 0..246
		 // and chunk 1 covers 246..302; an exact multiple such as 492 ends after i=1 because the
		 // loop condition stops at 492.
		 for (short i = 0; cc.getMaxBytesWritten() * i < data_withlen.length; i++)
		
		{		
			from = cc.getMaxBytesWritten() * i;	
			to = cc.getMaxBytesWritten() * (i + 1);

			if(i == nbOfwrites)
				to = data_withlen.length;
			
			byte[] data_temp = Arrays.copyOfRange(data_withlen, from, to); 
			Log.d(TAG, "WriteAll, from:" + from + " to: " + to);
			singleData = sendTransparentModeCmd(new UpdateBinary(from, data_temp));
			finalData.getResponses().add(singleData);
			// Stops at the first failing chunk; chunks already written remain on the tag.
			if (!finalData.isSuccessful()){
				return finalData;
			}
		}
		return finalData;
	}


	/**
	 * Selects the application and the capability container, reads its 2-byte length at offset 0,
	 * then rereads the whole file from offset 0 so the result includes the length field that
	 * parseCCLayout expects at bytes 0-1.
	 */
	public FinalData readCapabilityContainer(){
		Command commands[] = new Command[3];
		
		commands[0] = new SelectApplication();
		commands[1] = new SelectCapabilityContainer();
		commands[2] =  new ReadBinary(0x2, 0);
		
		FinalData finalData = sendTransparentModeCmds(commands);
		if(!finalData.isSuccessful()){
			return finalData;
		}
		
		Response lastResponse = finalData.getLastResponse();
		byte[] sizeData = lastResponse.getData();
		if (sizeData == null || sizeData.length < 2) {
			// Appended as the last response so callers checking getLastResponse or isSuccessful
			// see the failure rather than the size read.
			finalData.getResponses().add(invalidResponse("Capability container size is missing."));
			return finalData;
		}
		
		int capabilityFileSize = getFileSize(sizeData);
		
		// A size of 0x000F reads 15 bytes, exactly the minimum ndefSelect accepts.
		ReadBinary readCCcommand = new ReadBinary(capabilityFileSize, 0);
		
		finalData.getResponses().add(sendTransparentModeCmd(readCCcommand));
		
		return finalData;
	}
	
	
	
	/**
	 * Same select, read-size, read-whole pattern as readCapabilityContainer, applied to the system
	 * file.
	 */
	public FinalData readSystemFile(){
		Command commands[] = new Command[3];
		
		commands[0] = new SelectApplication();
		commands[1] = new SelectSystemFile();
		commands[2] =  new ReadBinary(0x2, 0);
		
		FinalData finalData = sendTransparentModeCmds(commands);
		if(!finalData.isSuccessful()){
			return finalData;
		}
		
		Response lastResponse = finalData.getLastResponse();
		byte[] sizeData = lastResponse.getData();
		if (sizeData == null || sizeData.length < 2) {
			finalData.getResponses().add(invalidResponse("System file size is missing."));
			return finalData;
		}
		
		int systemFileSize = getFileSize(sizeData);
		
		ReadBinary readSystemFileCommand = new ReadBinary(systemFileSize, 0);
		
		finalData.getResponses().add(sendTransparentModeCmd(readSystemFileCommand));
		
		return finalData;
	}


	/**
	 * Runs the six commands in order and stops at the first failure; the application is created
	 * and selected before its files are created, and each file is created before it is written.
	 */
	public FinalData formatNdefOnMifareDesfire(){
		Command commands[] = new Command[6];
		commands[0] = new DESFIRET4TCreateNDEFApplication();
		commands[1] = new DESFIRET4TSelectNDEFApplication();
		commands[2] = new DESFIRET4TCreateCCFileFreeAccess();
		commands[3] = new DESFIRET4TWriteCCFile();
		commands[4] = new DESFIRET4TCreateNDEFFileFreeAccess();
		commands[5] = new DESFIRET4TWriteEmptyNDEF();
		return sendTransparentModeCmds(commands);
	}

	
	/**
	 * Uses an empty command so the error can sit in the same response list as real exchanges.
	 */
	private static Data invalidResponse(String message) {
		return new Data(new Command(new byte[0]), new Type4Response(new IOException(message)));
	}
	
	/**
	 * Reads the first two bytes as an unsigned big-endian value, 0..65535; {0x01, 0x2C} gives 300.
	 * Callers check the array has at least two bytes first.
	 */
	private int getFileSize(byte[] fileResponse) {
		return ((fileResponse[0]&0xff)<<8)+(fileResponse[1]&0xff);
	}
	
	// selects NdefFile
	private FinalData ndefSelect(){
		FinalData finalData = readCapabilityContainer();
		if(!finalData.isSuccessful())
			return finalData;

		Response fileResponse = finalData.getLastResponse();

		byte[] ccData = fileResponse.getData();
		if (ccData == null || ccData.length < 15) {
			finalData.getResponses().add(invalidResponse("Capability container is too short."));
			return finalData;
		}
		CapabilityContainer layout = parseCCLayout(ccData);
		if (layout.getMaxBytesRead() <= 0 || layout.getMaxBytesWritten() <= 0) {
			finalData.getResponses().add(invalidResponse("Capability container has invalid data sizes."));
			return finalData;
		}
		cc = layout;
		
		finalData.getResponses().add(sendTransparentModeCmd(new SelectNdefFile(cc.getNdefFileId())));
		return finalData;
	}
	
	
	/**
	 * 
	 * @return if read ndef file was successful returns data, is not successful the last response from the card 
	 */
	public FinalData readNDEFFile() {			
		FinalData finalData = ndefSelect();
		if (finalData.isSuccessful()){
			// Reads the 2-byte NDEF length stored at offset 0 of the NDEF file.
			finalData.getResponses().add(sendTransparentModeCmd(new ReadBinary(0x2, 0)));
			if (!finalData.isSuccessful())
			       return finalData;
			        
			Response ndefLengthRes = finalData.getLastResponse();
			byte[] ndefLengthData = ndefLengthRes.getData();
			if (ndefLengthData == null || ndefLengthData.length < 2) {
				finalData.getResponses().add(invalidResponse("NDEF file length is missing."));
				return finalData;
			}
			int ndefLength = getFileSize(ndefLengthData);
			Log.d(TAG, "NDEF file length found: " + ndefLength + " maxbytesread: " + cc.getMaxBytesRead());
			int nbofreads = ndefLength / cc.getMaxBytesRead();
			
			Response fileResponse;
			byte[] rawBytes = new byte[0];
	
		    // Message bytes start at offset 2, after the length field. With length 300 and
		    // maxBytesRead 255, nbofreads is 1: read 255 at offset 2, then 300+2-257 = 45 at
		    // offset 257. A length of 0 skips the loop and sets an empty result.
		    for (short i = 0; cc.getMaxBytesRead() * i < ndefLength; i++)
			{		
					int bytestoread = cc.getMaxBytesRead();	
					int offset = cc.getMaxBytesRead()*i + 2;
					if(i == nbofreads)
					{
						bytestoread = ndefLength + 2 - offset; 
					}
						
					finalData.getResponses().add(sendTransparentModeCmd(new ReadBinary(bytestoread, offset)));
					fileResponse = finalData.getLastResponse();
					// The response data is merged before the success check, but a failed read
					// returns before setResult, so partial bytes are never stored.
					rawBytes = Utils.merge2Array(rawBytes, fileResponse.getData());
					if (!finalData.isSuccessful()){
						return finalData;
					}
			}
		   	finalData.setResult(rawBytes);
			return finalData;
		}else			
			return finalData;
	}
	
	public NdefRecord[] readNdefRecord()
			throws IOException, FormatException {
		// if isoDep is connected then close it to execute ndef command
		if (this.tagTech.isConnected()) {
			this.tagTech.close();
		}
		return NDEFTaskManager.readRecords(this.ndef);
	}

	public boolean updateNdefMessage(NdefRecord[] records)
			throws IllegalArgumentException,
			IOException, FormatException {
		// if isoDep is connected then close it to execute ndef command
		if (this.tagTech.isConnected()) {
			this.tagTech.close();
		}

		if (ndef != null) {
			return NDEFTaskManager.writeNdefRecordsToTag(this.ndef, records);
		} else if (ndefFormatable != null) {
			return NDEFTaskManager.writeRecordsNdefFormatableToTag(
					this.ndefFormatable, records);
		}
		return false;
	}
	
	/**
	 * Byte layout: 0-1 container length, 2 mapping version, 3-4 max read size, 5-6 max write size,
	 * 7 T field, 8 L field, 9-10 NDEF file ID, 11-12 max NDEF file size, 13 read access, 14 write
	 * access; two-byte fields are unsigned big-endian.
	 */
	private CapabilityContainer parseCCLayout(byte[] ccResponse){
		CapabilityContainer layout = new CapabilityContainer();
		layout.setLength((short) (((ccResponse[0] &0xff) << 8) + (ccResponse[1] &0xff)));
		layout.setMappingVersion((short) ((ccResponse[2] &0xff)));		
		layout.setMaxBytesRead(((ccResponse[3] &0xff) << 8) + (ccResponse[4] &0xff));
		int maxBytesWritten = ((ccResponse[5] &0xff) << 8) + (ccResponse[6] &0xff);
		layout.setMaxBytesWritten(maxBytesWritten);
		// Single bytes are stored without masking, so 0xFF becomes -1 in these short fields.
		layout.setNdefTField(ccResponse[7]);
		layout.setNdefLField(ccResponse[8]);
		layout.setNdefFileId(((ccResponse[9] &0xff) << 8) + (ccResponse[10] &0xff));
		layout.setNdefMaxFileLength(((ccResponse[11] &0xff) << 8) + (ccResponse[12] &0xff));
		layout.setNdefReadAccess(ccResponse[13]);
		layout.setNdefWriteAccess(ccResponse[14]);
		
		return layout;
	}
	
	/**
	 * Reapplies the timeout after the base connection check, so it is set before every transceive.
	 */
	@Override
	public void checkConnection() throws IOException {
		super.checkConnection();
		((IsoDep) this.tagTech).setTimeout(TIMEOUT);	
	}
}
