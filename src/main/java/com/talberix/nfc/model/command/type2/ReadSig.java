package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class ReadSig extends Command {

    public ReadSig() {
        super("", new byte[]{});
    }
}
