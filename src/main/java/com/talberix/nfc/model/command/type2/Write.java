/*
 * Builds a write command: CMD_WRITE, the page address, then every data byte, giving length 2 +
 * data.length.
 */
package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class Write extends Command {

    // write command
    /*      CMD         PageAddr     Data    */
    // 1 byte   1 byte   data.length byte

    public Write(int pageAddr, byte[] data) {
        this.cmdName = "Write";
        this.command = new byte[2 + data.length];

        this.command[0] = Type2Tag.CMD_WRITE;
        // The cast keeps only the low eight bits, so a pageAddr of 256 becomes page 0.
        this.command[1] = (byte) pageAddr;
        System.arraycopy(data, 0, this.command, 2, data.length);
    }
}
