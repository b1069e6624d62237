/*
 * Turns an NFC discovery intent into a tag wrapper: it reads the Tag and UID from the intent
 * extras, records the tech list in a TagInfo, and picks Type5Tag, Type4Tag or Type2Tag from that
 * list; an intent without a Tag, or a tag with none of those techs, raises
 * IllegalArgumentException.
 */
package com.talberix.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcV;

import com.talberix.nfc.tag.NFCTag;
import com.talberix.nfc.tag.TagInfo;
import com.talberix.nfc.tag.Type2Tag;
import com.talberix.nfc.tag.Type4Tag;
import com.talberix.nfc.tag.Type5Tag;

import java.util.Arrays;
import java.util.List;

public final class NFCTagFactory {
    public static NFCTag getTag(Intent intent) {
        Tag tag =
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            throw new IllegalArgumentException("Don't support the intent: " + intent);
        } else {
            TagInfo tagInfo = new TagInfo();
            // The UID comes from the intent's EXTRA_ID extra, not from the Tag itself.
            tagInfo.setUid(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            tagInfo.setTechList(tag.getTechList());
            // Checks run in the order NfcV, IsoDep, MifareUltralight, so a tag listing both IsoDep
            // and MifareUltralight becomes a Type4Tag.
            List<String> techList = Arrays.asList(tagInfo.getTechList());
            if (techList.contains(NfcV.class.getName())) {
                return new Type5Tag(tag, tagInfo);
            } else if (techList.contains(IsoDep.class.getName())) {
                return new Type4Tag(tag, tagInfo);
            } else if (techList.contains(MifareUltralight.class.getName())) {
                return new Type2Tag(tag, tagInfo);
            } else {
                throw new IllegalArgumentException("Don't support this tag");
            }
        }
    }
}
