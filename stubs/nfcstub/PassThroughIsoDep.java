/*
 * Part of the stand-in for an NFC tag and Android's tag service: an empty shadow that takes the
 * place of Robolectric's own, so that Android's real IsoDep code reaches the stand-in tag.
 */
package nfcstub;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

@Implements(IsoDep.class)
public class PassThroughIsoDep {
}
