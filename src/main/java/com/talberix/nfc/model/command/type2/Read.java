package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class Read extends Command {

    // read command
        /*      CMD         Page addr   */
    // 1 byte   1 byte

    public Read(byte pageAddr) {
        super("Read", new byte[]{
                (byte) 0x30, pageAddr});
    }
}
