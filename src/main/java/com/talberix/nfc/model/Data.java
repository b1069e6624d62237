package com.talberix.nfc.model;

import com.talberix.nfc.model.command.Command;
import com.talberix.nfc.model.response.Response;

/**
 * One command sent to the tag with the tag's response; the command is null when nothing was sent.
 */
public class Data {
	private final Command command;
	private final Response response;

	public Data(Command command, Response response) {
		this.command = command;
		this.response = response;
	}

	public Data(byte[] sentBytes, Response response) {
		this(new Command(sentBytes), response);
	}

	public Data(Response response) {
		this((Command) null, response);
	}

	public Command getCommand() {
		return command;
	}

	public Response getResponse() {
		return response;
	}
}
