package app.nfc.prefs;

/**
 * One instance is shared by both data block preferences in NfcVPreferenceFragment.
 */
public class SummaryUpdater {

    public SummaryUpdater(NfcVPreferenceFragment fragment) {
    }
}
