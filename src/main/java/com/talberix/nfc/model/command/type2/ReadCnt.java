package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class ReadCnt extends Command {

    public ReadCnt() {
        super("Read Cnt", new byte[]{(byte) 0x39, (byte) 0x02});
    }
}
