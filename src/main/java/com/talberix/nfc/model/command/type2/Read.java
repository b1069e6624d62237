package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class Read extends Command {

    // read command
        /*      CMD         Page addr   */
    // 1 byte   1 byte

    public Read(byte pageAddr) {
        super("Read", new byte[]{
                Type2Tag.CMD_READ, pageAddr});
    }
}
