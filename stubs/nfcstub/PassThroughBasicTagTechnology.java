/*
 * Part of the stand-in for an NFC tag and Android's tag service: an empty shadow that takes the
 * place of Robolectric's own, so that Android's real tag technology code reaches the stand-in tag.
 */
package nfcstub;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class PassThroughBasicTagTechnology {
}
