/*
 * Wraps the Tag delivered in an NFC intent and picks one technology wrapper for it. setTag checks
 * the tag's tech list in a fixed preference order: NfcV, Ndef, IsoDep, NfcF, NfcB, then NfcA. It
 * then builds the matching NfcTechnology. technology stays null when nothing matches or when the
 * platform's get call returns null. connect and close delegate to that wrapper and throw
 * IOException while it is null.
 */
package app.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;

import app.nfc.tech.IsoDepTechnology;
import app.nfc.tech.NdefTechnology;
import app.nfc.tech.NfcATechnology;
import app.nfc.tech.NfcBTechnology;
import app.nfc.tech.NfcFTechnology;
import app.nfc.tech.NfcTechnology;
import app.nfc.tech.NfcVTechnology;

import java.io.IOException;

public class NfcTagReader {

    public Tag tag;
    public NfcTechnology technology;

    public NfcTagReader() {
        // A reader built this way has no tag and a null technology, so connect and close throw
        // until setTag receives a tag.
        setTag(null);
    }

    public NfcTagReader(Intent intent) {
        // Reads the tag from the NfcAdapter.EXTRA_TAG extra; an intent without that extra leaves
        // tag and technology null.
        setTag(intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
    }

    public void close() throws IOException {
        TagTechnology tagTechnology = technology;
        if (tagTechnology == null) {
            throw new IOException("Provided technologies not supported.");
        }
        tagTechnology.close();
    }

    public void connect() throws IOException {
        TagTechnology tagTechnology = technology;
        if (tagTechnology == null) {
            throw new IOException("Provided technologies not supported.");
        }
        tagTechnology.connect();
    }

    public byte[] getId() {
        // Returns null, not an empty array, when no tag is set.
        if (tag != null) {
            return tag.getId();
        }
        return null;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
        if (tag != null) {
            TagWrapper tagWrapper = new TagWrapper(tag);
            // Pick the first supported technology in order of preference
            String technologies;
            // Example: a tag listing both NfcA and NfcV gets NfcV because NfcV is tested first;
            // NfcA is chosen only when no other listed type matches.
            if (tagWrapper.hasTech(NfcVTechnology.getClassName())) {
                technologies = NfcVTechnology.getClassName();
            } else if (tagWrapper.hasTech(NdefTechnology.getClassName())) {
                technologies = NdefTechnology.getClassName();
            } else if (tagWrapper.hasTech(IsoDepTechnology.getClassName())) {
                technologies = IsoDepTechnology.getClassName();
            } else if (tagWrapper.hasTech(NfcFTechnology.getClassName())) {
                technologies = NfcFTechnology.getClassName();
            } else if (tagWrapper.hasTech(NfcBTechnology.getClassName())) {
                technologies = NfcBTechnology.getClassName();
            } else if (tagWrapper.hasTech(NfcATechnology.getClassName())) {
                technologies = NfcATechnology.getClassName();
            } else technologies = null;

            NfcTechnology nfcTech = null;
            // This second chain dispatches on the chosen name, and only one branch can match, so
            // its order does not change the result.
            if (NfcATechnology.getClassName().equals(technologies)) {
                NfcA nfcA = NfcA.get(tag);
                if (nfcA != null) {
                    nfcTech = new NfcATechnology(nfcA);
                }
            } else if (NfcBTechnology.getClassName().equals(technologies)) {
                NfcB nfcB = NfcB.get(tag);
                if (nfcB != null) {
                    nfcTech = new NfcBTechnology(nfcB);
                }
            } else if (NfcFTechnology.getClassName().equals(technologies)) {
                NfcF nfcF = NfcF.get(tag);
                if (nfcF != null) {
                    nfcTech = new NfcFTechnology(nfcF);
                }
            } else if (NfcVTechnology.getClassName().equals(technologies)) {
                NfcV nfcV = NfcV.get(tag);
                if (nfcV != null) {
                    nfcTech = new NfcVTechnology(nfcV);
                }
            } else if (IsoDepTechnology.getClassName().equals(technologies)) {
                IsoDep isoDep = IsoDep.get(tag);
                if (isoDep != null) {
                    nfcTech = new IsoDepTechnology(isoDep);
                }
            } else if (NdefTechnology.getClassName().equals(technologies)) {
                Ndef ndef = Ndef.get(tag);
                if (ndef != null) {
                    nfcTech = new NdefTechnology(ndef, null);
                }
            }
            // Assigned even when null, so a previous tag's technology never carries over to a new
            // tag.
            technology = nfcTech;
        } else technology = null;
    }
}
