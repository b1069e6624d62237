package com.talberix.nfc.util;

/**
 * Constants.
 */
public class Constants {

    /**
     * Max block number
     */
    public static final int MAX_BLOCK_NUMBER = 256;

    /**
     * comment message when input form.
     */
    public static String HEX_MESSAGE_HELP = "Must enter hex bytes (incl. leading "
            + "zero if necessary). ";

}
