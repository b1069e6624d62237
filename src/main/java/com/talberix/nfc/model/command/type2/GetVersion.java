package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class GetVersion extends Command {

    // get version command
    /*      CMD         */
    // 1 byte

    public GetVersion() {
        super("Get Version", new byte[]{(byte) 0x60});
    }
}
