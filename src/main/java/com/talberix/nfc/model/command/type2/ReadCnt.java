/*
 * Builds a two-byte command: CMD_READ_CNT followed by the fixed argument 0x02.
 */
package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class ReadCnt extends Command {

    public ReadCnt() {
        super("Read Cnt", new byte[]{Type2Tag.CMD_READ_CNT, (byte) 0x02});
    }
}
