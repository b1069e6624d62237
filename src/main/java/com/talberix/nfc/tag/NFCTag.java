/*
 * Base for tag wrappers: a subclass sets tagTech and info, sends raw commands and builds tag info
 * over one shared connection.
 */
package com.talberix.nfc.tag;

import android.nfc.tech.TagTechnology;

import com.talberix.nfc.model.Data;
import com.talberix.nfc.model.command.Command;

import java.io.IOException;

public abstract class NFCTag {
	
	protected TagTechnology tagTech;
	protected TagInfo info;

	public abstract Data sendTransparentModeCmd(Command cmd);
	public abstract Data sendTransparentModeCmd(byte[] cmd);
	public abstract TagInfo getTagInfo();

	/**
	 * Connects only when not already connected, so it can run before every command.
	 */
	public void checkConnection() throws IOException, IllegalStateException {
		if (!tagTech.isConnected()) {
			tagTech.connect();
		}
	}
}
