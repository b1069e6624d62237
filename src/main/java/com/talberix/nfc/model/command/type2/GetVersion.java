/*
 * Builds a one-byte command holding only Type2Tag.CMD_GET_VERSION, named "Get Version".
 */
package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class GetVersion extends Command {

    // get version command
    /*      CMD         */
    // 1 byte

    public GetVersion() {
        super("Get Version", new byte[]{Type2Tag.CMD_GET_VERSION});
    }
}
