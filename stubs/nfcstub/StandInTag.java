/*
 * Stand-in for an NFC tag and Android's tag service (android.nfc.INfcTag), which no machine here
 * has. It answers from a memory that its caller fills, so that the library runs under Robolectric
 * from NFCTagFactory.getTag(intent) to the tag and back, as on a phone.
 */
package nfcstub;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Arrays;

public abstract class StandInTag implements android.nfc.INfcTag {

	private static final int SUCCESS = 0;
	private static final int ERROR_NOT_SUPPORTED = -21;

	public final byte[] uid;
	private final int ndefType;
	private int[] techs;
	private Bundle[] extras;

	/** The technology that the last connect selected, -1 before any. */
	public int connectedTech = -1;
	/** The NDEF message it holds, and whether it holds NDEF at all. */
	public NdefMessage ndefMessage;
	public boolean isNdef;

	protected StandInTag(byte[] uid, int ndefType, int[] techs, Bundle[] extras) {
		this.uid = uid;
		this.ndefType = ndefType;
		this.techs = techs;
		this.extras = extras;
	}

	/** Its reply to a raw command, or null where a real tag gives none. */
	protected abstract byte[] answer(byte[] command);

	/** Makes it an NDEF tag holding the message, read-only or writable, of the size given. */
	public StandInTag ndef(NdefMessage message, int maxSize, boolean writable) {
		Bundle ndefExtras = new Bundle();
		ndefExtras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
		ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE,
				writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
		ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, ndefType);
		ndefMessage = message;
		isNdef = true;
		return addTech(TagTechnology.NDEF, ndefExtras);
	}

	/** Makes it a tag with no NDEF yet, which formatNdef makes an NDEF tag. */
	public StandInTag formatable() {
		return addTech(TagTechnology.NDEF_FORMATABLE, new Bundle());
	}

	private StandInTag addTech(int tech, Bundle techExtras) {
		techs = Arrays.copyOf(techs, techs.length + 1);
		techs[techs.length - 1] = tech;
		extras = Arrays.copyOf(extras, extras.length + 1);
		extras[extras.length - 1] = techExtras;
		return this;
	}

	public Tag tag() {
		return new Tag(uid, techs, extras, 1, 1L, this);
	}

	/** The intent that Android hands an app when this tag is tapped. */
	public Intent intent() {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag())
				.putExtra(NfcAdapter.EXTRA_ID, uid);
	}

	@Override
	public int connect(int handle, int tech) {
		for (int t : techs) {
			if (t == tech) {
				connectedTech = tech;
				return SUCCESS;
			}
		}
		return ERROR_NOT_SUPPORTED;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		byte[] reply = answer(data);
		return new TransceiveResult(reply == null ? TransceiveResult.RESULT_FAILURE
				: TransceiveResult.RESULT_SUCCESS, reply);
	}

	@Override
	public boolean isNdef(int handle) {
		return isNdef;
	}

	@Override
	public NdefMessage ndefRead(int handle) {
		return ndefMessage;
	}

	@Override
	public int ndefWrite(int handle, NdefMessage message) {
		ndefMessage = message;
		return SUCCESS;
	}

	@Override
	public int formatNdef(int handle, byte[] key) {
		isNdef = true;
		return SUCCESS;
	}

	@Override
	public int reconnect(int handle) {
		return SUCCESS;
	}

	@Override
	public int[] getTechList(int handle) {
		return techs;
	}

	@Override
	public boolean isPresent(int handle) {
		return true;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public int setTimeout(int tech, int timeout) {
		return SUCCESS;
	}

	@Override
	public int getTimeout(int tech) {
		return 0;
	}

	@Override
	public void resetTimeouts() {
	}

	@Override
	public int getMaxTransceiveLength(int tech) {
		return 253;
	}

	@Override
	public boolean getExtendedLengthApdusSupported() {
		return false;
	}

	@Override
	public int ndefMakeReadOnly(int handle) {
		return ERROR_NOT_SUPPORTED;
	}

	@Override
	public boolean ndefIsWritable(int handle) {
		return false;
	}

	@Override
	public boolean canMakeReadOnly(int ndefType) {
		return false;
	}

	@Override
	public Tag rediscover(int handle) {
		return null;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
