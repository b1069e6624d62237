package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;

public class FastRead extends Command {

    // fast read command
        /*      CMD     StartPage       EndPage     */
    // 1 byte   1 byte      1 byte

    public FastRead(int startPageAddr, int endPageAddr) {
        super("Fast Read", new byte[]{
                (byte) 0x3a, (byte) startPageAddr, (byte) endPageAddr});
    }
}
