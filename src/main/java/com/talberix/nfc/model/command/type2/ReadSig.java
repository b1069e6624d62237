/*
 * Builds a two-byte command: CMD_READ_SIG followed by the fixed argument 0x00.
 */
package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class ReadSig extends Command {

    public ReadSig() {
        super("Read Sig", new byte[]{Type2Tag.CMD_READ_SIG, (byte) 0x00});
    }
}
