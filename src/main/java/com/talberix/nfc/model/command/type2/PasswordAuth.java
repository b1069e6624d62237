/*
 * Builds a five-byte password authenticate command: the CMD_PWD_AUTH opcode followed by the first
 * four password bytes.
 */
package com.talberix.nfc.model.command.type2;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.tag.Type2Tag;

public class PasswordAuth extends Command {

    // password authenticate command
        /*      CMD     password      */
    // 1 byte  4 byte

    public PasswordAuth(byte[] password) {
        this.cmdName = "Password Authenticate";
        this.command = new byte[5];

        this.command[0] = Type2Tag.CMD_PWD_AUTH;
        // A password shorter than four bytes makes arraycopy throw; bytes past the fourth are
        // ignored.
        System.arraycopy(password, 0, this.command, 1, 4);
    }
}
