/*
 * Pairs a raw command byte array with a display name that defaults to DEFAULT_COMMAND_NAME; the
 * protected no-argument constructor lets subclasses fill both fields themselves.
 */
package com.talberix.nfc.model.command;

public class Command {
    public static final String DEFAULT_COMMAND_NAME = "NFC Command";

    protected String cmdName = DEFAULT_COMMAND_NAME;
    protected byte[] command;

    protected Command() {
    }

    public Command(byte[] command) {
        this.command = command;
    }

    public Command(String commandName, byte[] command) {
        this.cmdName = commandName;
        this.command = command;
    }

    public String getCmdName() {
        return cmdName;
    }

    public byte[] getCommand() {
        return command;
    }
}
