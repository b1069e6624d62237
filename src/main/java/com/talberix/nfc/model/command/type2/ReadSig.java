package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class ReadSig extends Command {

    public ReadSig() {
        super("Read Sig", new byte[]{(byte) 0x3c, (byte) 0x00});
    }
}
