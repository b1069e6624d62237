/*
 * Wraps an ISO/IEC 15693 (NFC-V) tag for raw command exchange and NDEF access. Each command method
 * builds an NfcVCommand, or an NfcVCustomCommand for configuration, from request flags, an opcode,
 * parameter bytes and rawUID. It then passes it to sendTransparentModeCmd, which calls
 * checkConnection, transceives, closes, and wraps the reply in Data with a Type5Response. The
 * constructor already issues GET_SYSTEM_INFORMATION, and the block count it yields drives the
 * whole-memory reads and formatNDEF. NDEF reads and writes close the raw NfcV connection first and
 * then go through Android's Ndef or NdefFormatable via NDEFTaskManager.
 */
package com.talberix.nfc.tag;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcV;
import android.util.Log;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.model.command.type5.NfcVCommand;
import com.talberix.nfc.model.command.type5.NfcVCustomCommand;
import com.talberix.nfc.model.command.type5.NfcVOpCode;
import com.talberix.nfc.model.command.type5.NfcVSystemInformation;
import com.talberix.nfc.model.response.Type5Response;
import com.talberix.nfc.ndef.NDEFTaskManager;
import com.talberix.nfc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for support type5 (ISO/IEC 15693)
 */
public class Type5Tag extends NFCTag {
    private static final String    TAG                         =
                                           "TalberixNfc";

    // ** Command Request Set ** //
    public static final byte       REQ_SUBCARRIER_TWO          = 0x01;
    public static final byte       REQ_DATARATE_HIGH           = 0x02;
    public static final byte       REQ_INVENTORY               = 0x04;
    public static final byte       REQ_PROT_EXTENSION          = 0x08;
    public static final byte       REQ_SELECT                  = 0x10;
    /**
     * REQ_SELECT and REQ_INV_AFI share bit 0x10, and the 0x20 and 0x40 pairs also share bits. In
     * ISO/IEC 15693 the upper flag bits change meaning with REQ_INVENTORY, so the INV_ names apply
     * only in inventory requests.
     */
    public static final byte       REQ_INV_AFI                 = 0x10;
    public static final byte       REQ_ADDRESS                 = 0x20;
    public static final byte       REQ_INV_ONETIMESLOT         = 0x20;
    public static final byte       REQ_OPTION                  = 0x40;
    public static final byte       REQ_INV_OPTION              = 0x40;
    /**
     * Declared as int because 0x80 does not fit a signed byte without a cast.
     */
    public static final int       REQ_RFU                     = 0x80;

    // ** Response ** //
    public static final byte       RESP_OK                     = 0x00;
    public static final byte       RESP_ERROR                  = 0x01;

    

    /**
     * Chunk size used by readOutEntireMemoryRaw: at most 32 blocks per READ_MULTIPLE request.
     */
    static final int               BASE_BLOCK_NUMBER           = 0x20;
    /**
     * UID from TagInfo, appended to every command for addressed mode. Index 6 is read as the IC
     * manufacturer code, so the UID must hold at least 7 bytes or the constructor throws.
     */
    private byte[]                 rawUID;
    private byte                   icManufacturerCode;
    /**
     * Null when GET_SYSTEM_INFORMATION failed. getSystemInfos retries the read lazily in that
     * case.
     */
    public NfcVSystemInformation   systemInfos;
    /**
     * At most one of ndef and ndefFormatable is set by the constructor, and both stay null when
     * the tech list has neither.
     */
    private Ndef                   ndef                        = null;
    private NdefFormatable         ndefFormatable              = null;

    /**
     * Raw Data of the latest system-information read. Each getSystemInformation call overwrites
     * it, and formatNDEF returns it on success.
     */
    private Data                   dataSystemInfos;

    public Type5Tag(Tag tag, TagInfo tagInfo) {
        this.info = tagInfo;
        this.tagTech = NfcV.get(tag);
        this.rawUID = info.getUid();
        this.icManufacturerCode = rawUID[6];

        List<String> techList = Arrays.asList(info.getTechList());
        // Ndef wins when the tech list holds both Ndef and NdefFormatable.
        if (techList.contains(Ndef.class.getName())) {
            this.ndef = Ndef.get(tag);
            this.ndefFormatable = null;
        } else if (techList.contains(NdefFormatable.class.getName())) {
            this.ndefFormatable = NdefFormatable.get(tag);
            this.ndef = null;
        }
        this.systemInfos = getSystemInformation();

        if (systemInfos != null) {
            Log.d(TAG, "blockSize: " + systemInfos.getBlockSize());
        }

    }

    @Override
    public TagInfo getTagInfo() {
        // The manufacturer name is looked up from the stored code on each call and written into
        // the shared info object before returning it.
        String manufacturerName = Utils.manufacturerCodeMap.get(
                icManufacturerCode);
        info.setManufacturer(manufacturerName);
        info.setName("ISO/IEC15693, NFC Forum type 5");
        return info;
    }

    /**
     * get Type5 tag's system information.
     * @return information for tag
     */
    private NfcVSystemInformation getSystemInformation() {
        // Always requests with REQ_DATARATE_HIGH only, regardless of any flags the caller uses
        // elsewhere.
        dataSystemInfos = readSystemInfo(REQ_DATARATE_HIGH);
        // The cast holds because sendTransparentModeCmd wraps every reply, including I/O failures,
        // in a Type5Response.
        Type5Response response = (Type5Response) dataSystemInfos.getResponse();
        if (response.isSuccessful()) {
            return NfcVSystemInformation.fromByteArray(response.getPayLoad());
        }
        return null;
    }

    public NfcVSystemInformation getSystemInfos() {
        if (systemInfos == null) {
            systemInfos = getSystemInformation();
        }
        return systemInfos;
    }

    /**
     * send inventory command to Type5 tag.
     * @param reqFlags
     * @param AFI
     * @return response data
     */
    public Data sendInventoryCommand(byte reqFlags, byte[] AFI) {
        // With no AFI the single zero byte is the mask length, meaning an unmasked inventory. With
        // an AFI only its first byte is used, followed by mask length 0. The tag reads the AFI
        // only when reqFlags carries REQ_INV_AFI, which this method does not set.
        byte[] param = {0x00};
        if ((AFI != null) && (AFI.length > 0)) {
            param = new byte[] {AFI[0], 0};
        }

        NfcVCommand cmdInventory = new NfcVCommand(reqFlags,
                NfcVOpCode.INVENTORY, param, rawUID);
        return sendTransparentModeCmd(cmdInventory);
    }

    /**
     * Stay quiet command for Type5 tag.
     * @param reqFlags
     * @return response data
     */
    public Data stayQuietCmd(byte reqFlags) {
        NfcVCommand cmdStayQuiet = new NfcVCommand(reqFlags,
                NfcVOpCode.STAY_QUIET, new byte[0], rawUID);

        return sendTransparentModeCmd(cmdStayQuiet);
    }

    /**
     * Read single block command. block number is 0x00~0xFF.
     */
    public Data readSingleBlockCmd(byte reqFlags, int blockNo) {
        // The block number is sent as one byte, so 256 becomes 0 and 300 becomes 44.
        byte[] param = convertBlockToByteParam(blockNo);
        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.READ_SINGLE, param, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Read the entire memory with read multiple block commands.
     */
    public ArrayList<Data> readOutEntireMemoryRaw(byte reqFlags) {
        ArrayList<Data> resultDataArr = new ArrayList<Data>();

        NfcVSystemInformation systemInfos = getSystemInfos();
        if (systemInfos == null) {
            throw new IllegalArgumentException("Not found system information");
        }
        int allBlocks = systemInfos.getNumBlocks();
        // Example: 80 blocks gives maxCommandParamNum 2, so the loop reads 0..31, 32..63, then 16
        // blocks from 64. With 64 blocks the last pass computes 0 and breaks, so only two reads
        // are made.
        int maxCommandParamNum = allBlocks / BASE_BLOCK_NUMBER;
        int startBlockNum;
        int numbers;

        for (int i = 0; i <= maxCommandParamNum; i++) {
            startBlockNum = BASE_BLOCK_NUMBER * i;
            if (i == maxCommandParamNum) {
                numbers = allBlocks - (BASE_BLOCK_NUMBER * maxCommandParamNum);
                if (numbers == 0) {
                    break;
                }
            } else {
                numbers = BASE_BLOCK_NUMBER;
            }

            Log.d(TAG, "allBlocks: " + allBlocks
                    + " startBocks: " + startBlockNum
                    + "numbers: " + numbers);

            // Responses are collected without checking success, so failed chunks appear in the
            // list as failed Data.
            resultDataArr.add(readMultipleBlocksCmd(reqFlags, startBlockNum, numbers));

        }// end for

        return resultDataArr;
    }

    public ArrayList<Data> readOutEntireMemoryByReadSingleCmd(byte reqFlags) {
        ArrayList<Data> resultDataArr = new ArrayList<>();

        NfcVSystemInformation systemInfos = getSystemInfos();
        if (systemInfos == null) {
            throw new IllegalArgumentException("Not found system information");
        }
        int blockNumber = 0;
        Data resData;
        // Reads block 0 at least once, then stops after numBlocks reads or at the first
        // unsuccessful response, which is kept as the list's last element.
        do {
            resData = readSingleBlockCmd(reqFlags, blockNumber);
            resultDataArr.add(resData);
            blockNumber++;
        } while (resData.getResponse().isSuccessful()
                && blockNumber != systemInfos.getNumBlocks());

        return resultDataArr;
    }

    /**
     * Write single block command.
     * @param reqFlags
     * @param blockNo
     * @param writeBytes
     * @return response data
     */
    public Data writeSingleBlockCmd(byte reqFlags, 
            int blockNo,
            byte[] writeBytes) {

        // Layout is block byte then data. For example block 5 with bytes a b c d gives 05 a b c d.
        // The tag expects the data length to match its block size, which this method does not
        // check.
        byte[] writeParam = new byte[writeBytes.length + 1];
        writeParam[0] = (byte) (blockNo & 0xff);
        System.arraycopy(writeBytes, 0, writeParam, 1, writeBytes.length);

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags,
                NfcVOpCode.WRITE_SINGLE, writeParam, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Lock block command.
     */
    public Data lockBlockCmd(byte reqFlags, int blockNo) {
        byte[] lockParam = convertBlockToByteParam(blockNo);

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.LOCK, lockParam, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Read multiple block command.
     */
    public Data readMultipleBlocksCmd(byte reqFlags, 
            int startBlockNo, int numberOfBlocksToRead) {
        // The count is sent as n−1 per ISO/IEC 15693, so reading 32 blocks sends 0x1F. A count of
        // 0 becomes 0xFF, a request for 256 blocks. The start block is also truncated to one byte.
        byte[] param =
                { (byte) startBlockNo, (byte) (numberOfBlocksToRead - 1) };

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags,
                NfcVOpCode.READ_MULTIPLE, param, rawUID);

        return sendTransparentModeCmd(nfcvCmd);
       
    }

    /**
     * Write multiple block command.
     * @param reqFlags
     */
    public Data writeMultipleBlocksCmd(byte reqFlags,
            int startBlockNo, int numberOfBlocksToWrite,
            byte[] writeDataBytes) {
        // Layout is start block, count−1, then all data bytes back to back. The data should total
        // count × block size.
        byte[] param = new byte[writeDataBytes.length + 2];
        param[0] = (byte) startBlockNo;
        param[1] = (byte) (numberOfBlocksToWrite - 1);
        System.arraycopy(writeDataBytes, 0, param, 2, writeDataBytes.length);

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags,
                NfcVOpCode.WRITE_MULTIPLE, param, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Select for Type5 tag command.
     * @param reqFlags
     * @return response data
     */
    public Data selectCmd(byte reqFlags) {
        // Uses the constructor without a parameter array; only flags, opcode and UID go into the
        // frame.
        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, NfcVOpCode.SELECT, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Reset to ready command for Type5 tag.
     * @param reqFlags
     * @return response data
     */
    public Data resetToReadyCmd(byte reqFlags) {
        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.RESET_TO_READY, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Write AFI command for Type5 tag.
     * @param reqFlags
     * @param afi AFI byte
     * @return response data
     */
    public Data writeAfiCmd(byte reqFlags, byte afi) {
        byte[] param =
                { afi };

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.WRITE_AFI, param, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Lock AFI command for Type5 tag.
     * @param reqFlags
     * @return response data
     */
    public Data lockAfiCmd(byte reqFlags) {
        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, NfcVOpCode.LOCK_AFI, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Write DSFID command for Type5 tag.
     * @param reqFlags
     * @param dsfid DSFID byte
     * @return response data
     */
    public Data writeDsfidCmd(byte reqFlags, byte dsfid) {
        byte[] param =
                { dsfid };

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.WRITE_DSFID, param, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Lock DSFID command for Type5 tag.
     * @param reqFlags
     * @return response data
     */
    public Data lockDsfidCmd(byte reqFlags) {
        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags, 
                NfcVOpCode.LOCK_DSFID, rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Read system info. command for Type5 tag.
     * @param reqFlags
     * @return response data
     */
    public Data readSystemInfo(byte reqFlags) {
        NfcVCommand nfcvCmd =
                new NfcVCommand(reqFlags, 
                        NfcVOpCode.GET_SYSTEM_INFORMATION,
                        rawUID);
        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Get multiple security status command for Type5 tag.
     * @param reqFlags
     * @param startBlockNo start block
     * @param numberOfBlocksToRead number of blocks
     * @return response data
     */
    public Data getMultipleSecurityStatusCmd(byte reqFlags,
            int startBlockNo, int numberOfBlocksToRead) {
        byte[] param =
                { (byte) startBlockNo, (byte) (numberOfBlocksToRead - 1) };

        NfcVCommand nfcvCmd = new NfcVCommand(reqFlags,
                NfcVOpCode.GET_MULTIPLE_SECURITY, param, rawUID);

        return sendTransparentModeCmd(nfcvCmd);
    }

    /**
     * Read config for Type5 tag.
     * @param reqFlags
     * @param address
     * @return response data
     */
    public Data readConfiguration(byte reqFlags, int address) {
        // Only the low byte of address is sent.
        byte[] param =
                { (byte) address };
        // read config is custom cmd.
        NfcVCustomCommand nfcvCustomCmd =
                new NfcVCustomCommand(reqFlags,
                        NfcVOpCode.READ_CONFIGURATION,
                        param,
                        rawUID,
                        icManufacturerCode);

        return sendTransparentModeCmd(nfcvCustomCmd);
    }

    /**
     * Write config command for Type5 tag.
     * @param reqFlags
     * @param address
     * @param data writing data
     * @return response data
     */
    public Data writeConfiguration(byte reqFlags, 
            int address,
            int data) throws IllegalArgumentException {

        // Rejects read-only addresses before any bytes go to the tag.
        validateWritePointer(address, data);

        // Both address and data are truncated to their low byte.
        byte[] param =
                { (byte) address, (byte) data };
        // write config is custom cmd.
        NfcVCustomCommand nfcvCustomCmd =
                new NfcVCustomCommand(reqFlags,
                        NfcVOpCode.WRITE_CONFIGURATION,
                        param,
                        rawUID,
                        icManufacturerCode);
        return sendTransparentModeCmd(nfcvCustomCmd);
    }

    public Data formatNDEF(byte reqFlag) {

        // Reads system information afresh rather than using the cached systemInfos, which also
        // refreshes dataSystemInfos for the return value.
        NfcVSystemInformation systemInformation = getSystemInformation();
        if (systemInformation == null) {
            return null;
        }
        int ccMemorySize = systemInformation.getNumBlocks();
        // Example: 80 blocks gives (80+1)/2 = 40, hex 28, so block 0 gets E1 40 28 00; 81 blocks
        // gives 41, hex 29.
        ccMemorySize = (ccMemorySize + 1) / 2;
        // memory size byte of the capability container, always two hex digits
        Data written = writeSingleBlockCmd(reqFlag, 0, Utils.hexStringToByteArray("E140" + String.format("%02X", ccMemorySize) + "00"));
        if (written.getResponse().isSuccessful()) {
            // Block 1 gets an empty NDEF TLV (03 00) followed by the terminator TLV (FE). It is
            // written only if block 0 succeeded.
            written = writeSingleBlockCmd(reqFlag, 1, Utils.hexStringToByteArray("0300FE00"));
        }
        // the system information on success, else the failed write
        return written.getResponse().isSuccessful() ? dataSystemInfos : written;

    }

    /**
     * Only addresses 0x04, 0x05 and 0x07 are refused; any other address passes.
     */
    private void validateWritePointer(int address,
                                      int data) throws IllegalArgumentException {
        switch (address) {
        case 0x04:
        case 0x05:
        case 0x07:
            throw new IllegalArgumentException("Read Only");
        }
    }

    @Override
    public Data sendTransparentModeCmd(byte[] commandData) {
        try {
            // Every call goes through checkConnection and closes again afterwards, so no
            // connection is held between commands.
            checkConnection();

            Log.d(TAG, "[transparentModeCmd] data sent: "
                    + Utils.bytesToHexString(commandData));
            NfcV nfcv = (NfcV) tagTech;
            byte[] res = nfcv.transceive(commandData);
            Log.d(TAG, "[transparentModeCmd] res: "
                    + Utils.bytesToHexString(res));
            // If close itself throws, the catch below runs and the already received reply is
            // replaced by an error response.
            tagTech.close();
            return new Data(commandData, new Type5Response(res));
        } catch (IOException e) {
            try {
                tagTech.close();
            } catch (IOException closeError) {
            }
            return new Data(commandData, new Type5Response(e));
        }

    }

    @Override
    public Data sendTransparentModeCmd(Command command) {
        // Sends the raw frame through the byte-array overload, then re-wraps its response with the
        // Command object so callers see the structured command.
        return new Data(command, 
                sendTransparentModeCmd(
                        command.getCommand()).getResponse());
    }

    /**
     * Update ndef Message via NdefFormatableTag or NdefTag.
     * @param records ndef records
     * @return boolean result. If success, return true.
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws FormatException
     */
    public boolean updateNdefMessage(NdefRecord[] records)
            throws IllegalArgumentException, IOException, FormatException {
        // Android allows one connected tag technology at a time, so the raw NfcV connection is
        // closed before the Ndef handles are used.
        if (tagTech.isConnected()) {
            tagTech.close();
        }
        if (ndef != null) {
            Log.d(TAG, "writeUriToNdefTag");
            return NDEFTaskManager.writeNdefRecordsToTag(
                    ndef, records);
        } else if (ndefFormatable != null) {
            Log.d(TAG, "writeUriToNdefFormatableTag");
            return NDEFTaskManager.writeRecordsNdefFormatableToTag(
                    ndefFormatable, records);
        } else { // definitely tech list not contain ndef or ndef
                 // formatable. so, do nothing.
            return false;
        }
    }

    /**
     * Read ndef message with NdefTag
     * @return ndef records
     * @throws IOException
     * @throws FormatException
     */
    public NdefRecord[] readNdefRecord() throws IOException, FormatException {
        if (tagTech.isConnected()) {
            tagTech.close();
        }
        // Uses only ndef; ndefFormatable is not consulted, so ndef is null here when the tech list
        // lacked Ndef.
        return NDEFTaskManager.readRecords(ndef);
    }

    private static byte[] convertBlockToByteParam(int block) {
        // Keeps the low eight bits; for example 0x1A5 becomes 0xA5.
        return new byte[]{(byte) (block & 0xFF)};
    }

}
