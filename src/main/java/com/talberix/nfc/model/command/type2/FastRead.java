package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class FastRead extends Command {

    // fast read command
        /*      CMD     StartPage       EndPage     */
    // 1 byte   1 byte      1 byte

    public FastRead(int startPageAddr, int endPageAddr) {
        super("Fast Read", new byte[]{
                Type2Tag.CMD_FAST_READ, (byte) startPageAddr, (byte) endPageAddr});
    }
}
