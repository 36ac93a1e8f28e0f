/*
 * Stand-in for ZXing's Android sample app (com.google.zxing.client.android, not served by any registry):
 * beeps after a scan when "preferences_play_beep" (written by the scanner settings) is on.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;
import android.util.Log;

public final class BeepManager {

    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        playBeep = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferences_play_beep", true);
        // Silent ringer mode keeps the scanner silent too.
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        if (playBeep && audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep) {
            try {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                Log.w(BeepManager.class.getSimpleName(), "No tone generator", e);
            }
        }
    }
}
