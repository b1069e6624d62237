/*
 * Static helpers for turning byte arrays into uppercase hex or zero-padded binary text, parsing
 * hex text back into bytes, joining two byte arrays, and checking whether a string is made only of
 * hex digits. The class also holds three fixed lookup tables that map numeric codes to readable
 * messages. No method depends on another or on earlier calls; the only shared state is the tables
 * and the compiled pattern, all built once when the class loads. For even-length hex input,
 * hexStringToByteArray followed by bytesToHexString gives back the same text, though always in
 * uppercase.
 */
package com.talberix.nfc.util;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Holds only static members and no instance state, so nothing here needs an object or an
 * initialisation call before use.
 */
public class Utils {

    /**
     * Emits exactly two characters per byte, so the result is always twice the array length, for
     * example {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        // An empty array yields an empty string; a null array throws NullPointerException when the
        // loop starts.
        for (byte singleByte : bytes) {

            // Formatting a Byte with X treats a negative value as unsigned, so (byte)-1 prints as
            // "FF" rather than a sign-extended value, and 02 pads values below 16 with a leading
            // zero.
            sb.append(String.format("%02X", singleByte));
        }

        return sb.toString();
    }

    /**
     * Emits exactly eight characters per byte, most significant bit first, so the result length is
     * eight times the array length.
     */
    public static String bytesToBinaryString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (byte singleByte : bytes) {

            // Masking with 0xFF stops sign extension; without it a negative byte would become a
            // 32-digit binary string. Then %8s left-pads with spaces, which are turned into zeros:
            // 0x05 gives "101", then "     101", then "00000101", while (byte)0x80 becomes 128 and
            // gives "10000000".
            sb.append(String.format("%8s", Integer.toBinaryString(singleByte & 0xFF)).replace(' ', '0'));
        }

        return sb.toString();
    }

    /**
     * Returns a new array holding every byte of array1 followed by every byte of array2; neither
     * input is changed, and either may be empty, in which case the result is a copy of the other.
     * A null argument throws NullPointerException at the length read.
     */
    public static byte[] merge2Array(byte[] array1, byte[] array2) {

        int array1Length = array1.length;
        int array2Length = array2.length;

        // If the two lengths together exceed Integer.MAX_VALUE the sum wraps to a negative number
        // and the allocation throws NegativeArraySizeException.
        byte[] mergedByteArray = new byte[array1Length + array2Length];
        for (int i = 0; i < (array1Length + array2Length); i++) {
            // Indices below array1Length copy from array1; the rest are shifted back by
            // array1Length into array2, so with {1, 2} and {3} index 2 reads array2[0] and the
            // result is {1, 2, 3}.
            if (i < array1Length) {
                mergedByteArray[i] = array1[i];
            } else {
                mergedByteArray[i] = array2[i - array1Length];
            }
        }

        return mergedByteArray;
    }

    /*
     * Convert a hexadecimal string into a byte array.
     */
    public static byte[] hexStringToByteArray(String s) {

        // The output holds one byte per pair of characters, so an empty string gives an empty
        // array.
        int len = s.length();
        // With an odd length the last pass reads charAt(len), which throws
        // StringIndexOutOfBoundsException before the store is attempted, so odd-length input never
        // returns.
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {

            // The first character of each pair is the high nibble and the second the low one: "1F"
            // gives (1 << 4) + 15 = 31, and "ff" gives 240 + 15 = 255, which the cast turns into
            // -1. Upper and lower case are both accepted. Character.digit returns -1 for a non-hex
            // character and no exception is raised, so such input still produces a byte;
            // isHexadecimal can tell such input apart beforehand.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Compiled once and reused, since compiling a pattern on every call would repeat the same
     * work. \p{XDigit} matches 0-9, a-f and A-F.
     */
    private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("\\p{XDigit}+");

    public static boolean isHexadecimal(String text) {

        // matches() requires the whole string to fit the pattern, and the + needs at least one
        // digit, so "" and "12 34" return false. Length is not checked, so "ABC" returns true even
        // though hexStringToByteArray rejects odd-length text.
        return HEXADECIMAL_PATTERN.matcher(text).matches();
    }

    /**
     * Maps a one-byte manufacturer code to a name, covering every code from 0x01 to 0x44 with no
     * gaps. Keys are Byte, so a lookup must pass a byte: get(0x04) boxes to Integer and returns
     * null, while get((byte)0x04) finds the entry. Any code outside the table, including 0x00,
     * returns null. The reference is final but the map itself can still be changed, and any change
     * is seen by every caller.
     */
    static public final HashMap<Byte, String> manufacturerCodeMap = new HashMap<Byte, String>() {{
        put((byte)0x01, "Motorola");
        put((byte)0x02, "STMicroelectronics SA");
        put((byte)0x03, "Hitachi Ltd");
        put((byte)0x04, "NXP Semiconductors");
        put((byte)0x05, "Infineon Technologies AG");
        put((byte)0x06, "Cylink");
        put((byte)0x07, "Texas Instruments");
        put((byte)0x08, "Fujitsu Limited");
        put((byte)0x09, "Matsushita Electronics Corporation");
        put((byte)0x0A, "NEC");
        put((byte)0x0B, "Oki Electric Industry Co Ltd");
        put((byte)0x0C, "Toshiba Corp");
        put((byte)0x0D, "Mitsubishi Electric Corp");
        put((byte)0x0E, "Samsung Electronics Co Ltd");
        put((byte)0x0F, "Hynix");
        put((byte)0x10, "LG-Semiconductors Co Ltd ");
        put((byte)0x11, "Emosyn-EM Microelectronics ");
        put((byte)0x12, "INSIDE Secure");
        put((byte)0x13, "ORGA Kartensysteme GmbH");
        put((byte)0x14, "Sharp Corporation");
        put((byte)0x15, "ATMEL");
        put((byte)0x16, "EM Microelectronic-Marin");
        put((byte)0x17, "KSW Microtec GmbH");
        put((byte)0x18, "ZMD AG");
        put((byte)0x19, "XICOR Inc");
        put((byte)0x1A, "Sony Corporation");
        put((byte)0x1B, "Malaysia Microelectronic Solutions Sdn Bhd");
        put((byte)0x1C, "Emosyn");
        put((byte)0x1D, "Shanghai Fudan Microelectronics Co Ltd");
        put((byte)0x1E, "Magellan Technology Pty Limited");
        put((byte)0x1F, "Melexis NV BO");
        put((byte)0x20, "Renesas Technology Corp");
        put((byte)0x21, "TAGSYS");
        put((byte)0x22, "Transcore");
        put((byte)0x23, "Shanghai Belling Corp Ltd");
        put((byte)0x24, "Masktech Germany GmbH");
        put((byte)0x25, "Innovision Research and Technology Plc");
        put((byte)0x26, "Hitachi ULSI Systems Co Ltd");
        put((byte)0x27, "Cypak AB");
        put((byte)0x28, "Ricoh");
        put((byte)0x29, "ASK");
        put((byte)0x2A, "Unicore Microsystems LLC");
        put((byte)0x2B, "Maxim Integrated");
        put((byte)0x2C, "Impinj Inc");
        put((byte)0x2D, "RightPlug Alliance");
        put((byte)0x2E, "Broadcom Corporation");
        put((byte)0x2F, "MStar Semiconductor Inc");
        put((byte)0x30, "BeeDar Technology Inc");
        put((byte)0x31, "RFIDsec");
        put((byte)0x32, "Schweizer Electronic AG");
        put((byte)0x33, "AMIC Technology Corp");
        put((byte)0x34, "Mikron JSC");
        put((byte)0x35, "Fraunhofer Institute for Photonic Microsystems");
        put((byte)0x36, "IDS Microship AG");
        put((byte)0x37, "Kovio");
        put((byte)0x38, "AHMT Microelectronic Ltd");
        put((byte)0x39, "Silicon Craft Technology");
        put((byte)0x3A, "Advanced Film Device Inc.");
        put((byte)0x3B, "Nitecrest Ltd");
        put((byte)0x3C, "Verayo Inc.");
        put((byte)0x3D, "HID Global");
        put((byte)0x3E, "Productivity Engineering Gmbh");
        put((byte)0x3F, "Austriamicrosystems AG");
        put((byte)0x40, "Gemalto SA");
        put((byte)0x41, "Renesas Electronics Corporation");
        put((byte)0x42, "3Alogics Inc");
        put((byte)0x43, "Top TroniQ Asia Limited");
        put((byte)0x44, "Gentag Inc");
    }};

    /**
     * Maps a two-byte status word to a message, with the first status byte in the high eight bits.
     * From raw bytes the key is ((sw1 & 0xFF) << 8) | (sw2 & 0xFF), so 0x90 and 0x00 give 0x9000.
     * The masks matter: (byte)0x90 promoted to int without a mask is negative and matches no key.
     * Keys are Integer, so a short or byte argument boxes to another type and finds nothing.
     * Unlisted words return null, and the map is shared and changeable like the others.
     */
    static public final HashMap<Integer, String> apduResponseCodeMap = new HashMap<Integer, String>() {{
        // The only entry that reports success; every other key reports a warning or an error.
        put(0x9000, "Command completed successfully");
        put(0x6268, "End of file or record reached before reading Le bytes");
        put(0x6300, "No information given (NV-Ram changed)");
        put(0x6381, "File filled up by the last write. Loading/updating is not allowed.");
        put(0x6382, "Card key not supported.");
        put(0x6383, "Reader key not supported.");
        put(0x6384, "Plaintext transmission not supported.");
        put(0x6385, "Secured transmission not supported.");
        put(0x6386, "Volatile memory is not available.");
        put(0x6387, "Non-volatile memory is not available.");
        put(0x6388, "Key number not valid.");
        put(0x6389, "Key length is not correct.");
        // Insertion order has no effect on lookup because HashMap keeps no order, so the
        // retry-count entries can appear in any sequence.
        put(0x63C0, "Verify fail, no try left.");
        put(0x63C2, "Verify fail, 2 tries left.");
        put(0x63C1, "Verify fail, 1 try left.");
        put(0x63C3, "Verify fail, 3 tries left.");
        put(0x63F1, "More data expected.");
        put(0x63F2, "More data expected and proactive command pending.");
        put(0x6200, "No information given (NV-Ram not changed)");
        put(0x6201, "NV-Ram not changed 1.");
        put(0x6281, "Part of returned data may be corrupted");
        put(0x6282, "End of file/record reached before reading Le bytes");
        put(0x6283, "Selected file invalidated");
        put(0x6284, "Selected file is not valid. FCI not formated according to ISO");
        put(0x6285, "No input data available from a sensor on the card. No Purse Engine enslaved for R3bc");
        put(0x62A2, "Wrong R-MAC");
        put(0x62F1, "Wrong C-MAC");
        put(0x62F3, "Internal reset");
        put(0x62F5, "Default agent locked");
        put(0x62F7, "Cardholder locked");
        put(0x62F8, "Basement is current agent");
        put(0x62F9, "CALC Key Set not unblocked");
        put(0x6400, "No information given (NV-Ram not changed)");
        put(0x6401, "Command timeout. Immediate response required by the card.");
        put(0x6500, "No information given");
        put(0x6501, "Write error. Memory failure. There have been problems in writing or reading the EEPROM. Other hardware problems may also bring this error.");
        put(0x6581, "Memory failure");
        put(0x6600, "Error while receiving (timeout)");
        put(0x6601, "Error while receiving (character parity error)");
        put(0x6602, "Wrong checksum");
        put(0x6603, "The current DF file without FCI");
        put(0x6604, "No SF or KF under the current DF");
        put(0x6669, "Incorrect Encryption/Decryption Padding");
        put(0x6800, "No information given (The request function is not supported by the card)");
        put(0x6881, "Logical channel not supported");
        put(0x6882, "Secure messaging not supported");
        put(0x6883, "Last command of the chain expected");
        put(0x6884, "Command chaining not supported");
        put(0x6700, "Wrong frame length");
        put(0x6981, "Command is incompatible with the file structure");
        put(0x6982, "Security status not satisfied");
        put(0x6984, "Reference data not usable");
        put(0x6900, "No information given (Command not allowed)");
        put(0x6901, "Command not accepted (inactive state)");
        put(0x6983, "Authentication method blocked");
        put(0x6985, "Conditions of use not satisfied.");
        put(0x6986, "Command not allowed (no current EF)");
        put(0x6987, "Expected secure messaging (SM) object missing");
        put(0x6988, "Incorrect secure messaging (SM) data object");
        put(0x698D, "Reserved");
        put(0x6996, "Data must be updated again");
        put(0x69E1, "POL1 of the currently Enabled Profile prevents this action.");
        put(0x69F0, "Permission Denied");
        put(0x69F1, "Permission Denied \u2013 Missing Privilege");
        put(0x6A00, "No information given (Bytes P1 and/or P2 are incorrect)");
        put(0x6A81, "Function not supported");
        put(0x6A80, "Incorrect parameters Le or Lc");
        put(0x6A82, "File or application not found");
        put(0x6A83, "Record not found");
        put(0x6A84, "File overflow (Lc error)");
        put(0x6A85, "Lc inconsistent with TLV structure");
        put(0x6A86, "Incorrect P1 or P2 values");
        put(0x6A87, "Lc inconsistent with P1-P2");
        put(0x6A88, "Referenced data not found");
        put(0x6A89, "File already exists");
        put(0x6A8A, "DF name already exists.");
        put(0x6AF0, "Wrong parameter value");
        put(0x6B00, "Wrong parameter(s) P1-P2");
        put(0x6C00, "Incorrect P3 length.");
        put(0x6D00, "INS field not supported");
        put(0x6E00, "Class not supported");
        put(0x6F00, "Command aborted \u2013 more exact diagnosis not possible (e.g., operating system error).");
        put(0x6FFF, "Card dead (overuse, \u2026)");
        // Several keys share the same message text, so a message cannot be mapped back to a single
        // status word.
        put(0x9004, "PIN not succesfully verified, 3 or more PIN tries left");
        put(0x9008, "Key/file not found");
        put(0x9080, "Unblock Try Counter has reached zero");
        put(0x9101, "States.activity, States.lock Status or States.lockable has wrong value");
        put(0x9102, "Transaction number reached its limit");
        put(0x910C, "No changes");
        put(0x910E, "Insufficient NV-Memory to complete command");
        put(0x911C, "Command code not supported");
        put(0x911E, "CRC or MAC does not match data");
        put(0x9140, "Invalid key number specified");
        put(0x917E, "Length of command string invalid");
        put(0x919D, "Not allow the requested command");
        put(0x919E, "Value of the parameter invalid");
        put(0x91A0, "Requested AID not present on PICC");
        put(0x91A1, "Unrecoverable error within application");
        put(0x91AE, "Authentication status does not allow the requested command");
        put(0x91AF, "Additional data frame is expected to be sent");
        put(0x91BE, "Out of boundary");
        put(0x91C1, "Unrecoverable error within PICC");
        put(0x91CA, "Previous Command was not fully completed");
        put(0x91CD, "PICC was disabled by an unrecoverable error");
        put(0x91CE, "Number of Applications limited to 28");
        put(0x91DE, "File or application already exists");
        put(0x91EE, "Could not complete NV-write operation due to loss of power");
        put(0x91F0, "Specified file number does not exist");
        put(0x91F1, "Unrecoverable error within file");
        put(0x9210, "Insufficient memory. No more storage available.");
        put(0x9240, "Writing to EEPROM not successful.");
        put(0x9301, "Integrity error");
        put(0x9302, "Candidate S2 invalid");
        put(0x9303, "Application is permanently locked");
        put(0x9400, "No EF selected.");
        put(0x9401, "Candidate currency code does not match purse currency");
        put(0x9402, "Candidate amount too high");
        put(0x9403, "Candidate amount too low");
        put(0x9404, "FID not found, record not found or comparison pattern not found.");
        put(0x9405, "Problems in the data field");
        put(0x9406, "Required MAC unavailable");
        put(0x9407, "Bad currency : purse engine has no slot with R3bc currency");
        put(0x9408, "Selected file type does not match command.");
        put(0x9580, "Bad sequence");
        put(0x9681, "Slave not found");
        put(0x9700, "PIN blocked and Unblock Try Counter is 1 or 2");
        put(0x9702, "Main keys are blocked");
        put(0x9704, "PIN not succesfully verified, 3 or more PIN tries left");
        put(0x9784, "Base key");
        put(0x9785, "Limit exceeded \u2013 C-MAC key");
        put(0x9786, "SM error \u2013 Limit exceeded \u2013 R-MAC key");
        put(0x9787, "Limit exceeded \u2013 sequence counter");
        put(0x9788, "Limit exceeded \u2013 R-MAC length");
        put(0x9789, "Service not available");
        put(0x9802, "No PIN defined.");
        put(0x9804, "Access conditions not satisfied, authentication failed.");
        put(0x9835, "ASK RANDOM or GIVE RANDOM not executed.");
        put(0x9840, "PIN verification not successful.");
        put(0x9850, "INCREASE or DECREASE could not be executed because a limit has been reached.");
        put(0x9862, "Authentication Error, application specific (incorrect MAC)");
        put(0x9900, "1 PIN try left");
        put(0x9904, "PIN not succesfully verified, 1 PIN try left");
        put(0x9985, "Wrong status \u2013 Cardholder lock");
        put(0x9986, "Missing privilege");
        put(0x9987, "PIN is not installed");
        put(0x9988, "Wrong status \u2013 R-MAC state");
        put(0x9A00, "2 PIN try left");
        put(0x9A04, "PIN not succesfully verified, 2 PIN try left");
        put(0x9A71, "Wrong parameter value \u2013 Double agent AID");
        put(0x9A72, "Wrong parameter value \u2013 Double agent Type");
        put(0x9D05, "Incorrect certificate type");
        put(0x9D07, "Incorrect session data size");
        put(0x9D08, "Incorrect DIR file record size");
        put(0x9D09, "Incorrect FCI record size");
        put(0x9D0A, "Incorrect code size");
        put(0x9D10, "Insufficient memory to load application");
        put(0x9D11, "Invalid AID");
        put(0x9D12, "Duplicate AID");
        put(0x9D13, "Application previously loaded");
        put(0x9D14, "Application history list full");
        put(0x9D15, "Application not open");
        put(0x9D17, "Invalid offset");
        put(0x9D18, "Application already loaded");
        put(0x9D19, "Invalid certificate");
        put(0x9D1A, "Invalid signature");
        put(0x9D1B, "Invalid KTU");
        put(0x9D1D, "MSM controls not set");
        put(0x9D1E, "Application signature does not exist");
        put(0x9D1F, "KTU does not exist");
        put(0x9D20, "Application not loaded");
        put(0x9D21, "Invalid Open command data length");
        put(0x9D30, "Check data parameter is incorrect (invalid start address)");
        put(0x9D31, "Check data parameter is incorrect (invalid length)");
        put(0x9D32, "Check data parameter is incorrect (illegal memory check area)");
        put(0x9D40, "Invalid MSM Controls ciphertext");
        put(0x9D41, "MSM controls already set");
        put(0x9D42, "Set MSM Controls data length less than 2 bytes");
        put(0x9D43, "Invalid MSM Controls data length");
        put(0x9D44, "Excess MSM Controls ciphertext");
        put(0x9D45, "Verification of MSM Controls data failed");
        put(0x9D50, "Invalid MCD Issuer production ID");
        put(0x9D51, "Invalid MCD Issuer ID");
        put(0x9D52, "Invalid set MSM controls data date");
        put(0x9D53, "Invalid MCD number");
        put(0x9D54, "Reserved field error");
        put(0x9D55, "Reserved field error");
        put(0x9D56, "Reserved field error");
        put(0x9D57, "Reserved field error");
        put(0x9D60, "MAC verification failed");
        put(0x9D61, "Maximum number of unblocks reached");
        put(0x9D62, "Card was not blocked");
        put(0x9D63, "Crypto functions not available");
        put(0x9D64, "No application loaded");
        put(0x9E00, "PIN not installed");
        put(0x9E04, "PIN not succesfully verified, PIN not installed");
        put(0x9F00, "PIN blocked and Unblock Try Counter is 3");
        put(0x9F04, "PIN not succesfully verified, PIN blocked and Unblock Try Counter is 3");
    }};
    
    /**
     * Maps a one-byte error code to a message. It has ten entries: 0x01 to 0x03, 0x0F, and 0x10 to
     * 0x15. Like the manufacturer table it takes Byte keys, so the code must be passed as a byte,
     * and a code not listed, such as 0x04, returns null.
     */
    public static final HashMap<Byte, String> errCodeNfcType5 = new HashMap<Byte, String>() {{
        put((byte)0x01, "Command is not supported");
        put((byte)0x02, "Command is not recognized (format error)");
        put((byte)0x03, "The option is not supported");
        put((byte)0x0F, "Error with no information given");
        put((byte)0x10, "The specified block is not available");
        put((byte)0x11, "The specified block is already locked and thus cannot be locked again");
        put((byte)0x12, "The specified block is locked and its contents cannot be changed");
        put((byte)0x13, "The specified block was not successfully programmed");
        put((byte)0x14, "The specified block was not successfully locked");
        put((byte)0x15, "The specified block is protected in read");
    }};
}
