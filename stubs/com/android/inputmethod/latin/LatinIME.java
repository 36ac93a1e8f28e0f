/*
 * Stand-in for the AOSP keyboard's input method service (LatinIME), which CameraKeyboard extends and
 * which no registry serves. Written from what the app calls and overrides: a key grid typing into the
 * focused field, the scan key (-15), the action key (-16), a settings key opening the options dialog
 * (getDialogOptionsItems, answered by onClick), the text-shortcut button, swipes sent as SwipeReceiver
 * broadcasts, and a layout chosen by getKeyboardType() and the KeyboardConfiguration settings.
 */
package com.android.inputmethod.latin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.license.AppUtils;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.milerio.keyboard.SwipeReceiver;
import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;

import java.util.List;

/**
 * A plain grid of Buttons stands in for the keyboard here, with no suggestion words, no gesture
 * typing and no layouts read from XML, all of which the AOSP LatinIME has.
 */
public class LatinIME extends InputMethodService implements DialogInterface.OnClickListener, SwipeReceiver.Listener {

    /** Keyboard layouts (KeyboardId elements) that getKeyboardType() may return. */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_NUMBER = 9;

    /** Key codes of the keys that type no character. */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_SCAN = -15;
    public static final int CODE_ACTION = -16;
    public static final int CODE_ENTER = '\n';
    public static final int NOT_A_COORDINATE = -1;

    private static final String[] ROWS_ALPHABET = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] ROWS_SYMBOLS = {"1234567890", "@#$%&-+()/", "*\"':;!?,"};
    private static final String[] ROWS_SYMBOLS_SHIFTED = {"~`|^_={}[]", "<>\\\u20ac\u00a3\u00a5\u00b0", "\u00a7\u00d7\u00f7\u00b6\u2022\u2026"};
    private static final String[] ROWS_NUMBER = {"123", "456", "789", ",0."};

    private static LatinIME sInstance;

    private SwipeReceiver mSwipeReceiver;
    private View mInputView;
    private int mElement = ELEMENT_ALPHABET;
    private long mLastTouchTime;
    private float mLastTouchX;
    private float mLastTouchY;

    public static LatinIME getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mSwipeReceiver = SwipeReceiver.create(this, this);
    }

    @Override
    public void onDestroy() {
        mSwipeReceiver.unregister();
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /** Hook: re-reads the settings the keyboard works with; called whenever the input view is created. */
    public void reloadConfiguration() {
    }

    /** The layout for the field being edited (a KeyboardId element). */
    public int getKeyboardType() {
        // Every field gets the alphabet in this stub, so the number grid shows only when a
        // subclass returns ELEMENT_NUMBER, whereas the AOSP keyboard chooses a number or phone
        // layout from the field's input type.
        return ELEMENT_ALPHABET;
    }

    public Class getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    /** The entries of the options dialog the settings key opens. */
    public CharSequence[] getDialogOptionsItems() {
        return new CharSequence[] {getString(R.string.latin_options_settings)};
    }

    /** Answers the options dialog. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            launchSettings();
        }
    }

    @Override
    public void onSwipeReceived(SwipeReceiver.ACTION action) {
    }

    public void onTextShortcutButtonClicked() {
    }

    public void onTextShortcutButtonLongClicked() {
    }

    public void launchSettings() {
        requestHideSelf(0);
        Intent intent = new Intent(this, getSettingsActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** The token of the keyboard's window, for dialogs shown over it. */
    public IBinder getWindowToken() {
        return mInputView == null ? null : mInputView.getWindowToken();
    }

    @Override
    public View onCreateInputView() {
        reloadConfiguration();
        mElement = getKeyboardType();
        mInputView = new KeyboardView(this, KeyboardConfiguration.getInstance());
        buildKeys();
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        if (!restarting && mInputView != null) {
            // the layout follows the field (getKeyboardType) and the current settings, in the view already set
            mElement = getKeyboardType();
            buildKeys();
        }
    }

    /** Types the key with the given code into the field. */
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRecurring) {
        // x, y and isKeyRecurring are not read in this stub, while LatinIME uses the touch
        // coordinates when it works out its suggestions.
        switch (primaryCode) {
            case CODE_SHIFT:
                // Shift here only toggles a one-shot shift, with no shift lock, which the AOSP
                // keyboard gives on a double tap of the shift key.
                switchLayout(mElement == ELEMENT_ALPHABET ? ELEMENT_ALPHABET_MANUAL_SHIFTED
                        : mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED ? ELEMENT_ALPHABET
                        : mElement == ELEMENT_SYMBOLS ? ELEMENT_SYMBOLS_SHIFTED : ELEMENT_SYMBOLS);
                return;
            case CODE_SWITCH_ALPHA_SYMBOL:
                switchLayout(mElement == ELEMENT_ALPHABET || mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED
                        ? ELEMENT_SYMBOLS : ELEMENT_ALPHABET);
                return;
            case CODE_SETTINGS:
                showOptionsDialog();
                return;
            default:
                break;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (primaryCode == CODE_DELETE) {
            if (TextUtils.isEmpty(ic.getSelectedText(0))) {
                ic.deleteSurroundingText(1, 0);
            } else {
                ic.commitText("", 1);
            }
        } else if (primaryCode == CODE_ENTER) {
            EditorInfo info = getCurrentInputEditorInfo();
            int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
            if (info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                    && action > EditorInfo.IME_ACTION_NONE) {
                ic.performEditorAction(action);
            } else {
                ic.commitText("\n", 1);
            }
        } else if (primaryCode > 0) {
            ic.commitText(new String(Character.toChars(primaryCode)), 1);
            // This stub never shifts by itself at the start of a sentence, unlike LatinIME with
            // auto-capitalization on; only a manual shift gives a capital, and it drops back after
            // one character.
            if (mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED) {
                switchLayout(ELEMENT_ALPHABET);
            }
        }
    }

    /** Shows the options dialog over the keyboard. */
    public void showOptionsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setItems(getDialogOptionsItems(), this).create();
        IBinder token = getWindowToken();
        if (token != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = token;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        dialog.show();
    }

    private void switchLayout(int element) {
        mElement = element;
        buildKeys();
    }

    /** Fills the input view with the key grid of the current layout. */
    private void buildKeys() {
        KeyboardConfiguration config = KeyboardConfiguration.getInstance();
        List<?> replaces = config.getScanKeyReplaceList();
        KeyboardView root = (KeyboardView) mInputView;
        root.removeAllViews();
        root.setOrientation(LinearLayout.VERTICAL);
        boolean alphabet = mElement == ELEMENT_ALPHABET || mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED;

        if (mElement != ELEMENT_NUMBER || config.showSuggestionBarInNumericKeyboard()) {
            LinearLayout strip = addRow(root);
            if (config.isScanKeyMicrophoneVisible()) {
                addKey(strip, getString(R.string.latin_key_scan), CODE_SCAN);
            }
            if (config.isTextShortcutKeySuggestionStripVisible()) {
                Button shortcut = addKey(strip, getString(R.string.latin_key_text_shortcut), 0);
                shortcut.setOnClickListener(v -> onTextShortcutButtonClicked());
                shortcut.setOnLongClickListener(v -> {
                    onTextShortcutButtonLongClicked();
                    return true;
                });
            }
            if (config.isSettingsKeySuggestionStripVisible()) {
                addKey(strip, getString(R.string.latin_key_settings), CODE_SETTINGS);
            }
        }

        String[] rows = alphabet ? ROWS_ALPHABET : mElement == ELEMENT_SYMBOLS ? ROWS_SYMBOLS
                : mElement == ELEMENT_SYMBOLS_SHIFTED ? ROWS_SYMBOLS_SHIFTED : ROWS_NUMBER;
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = addRow(root);
            boolean last = r == rows.length - 1;
            if (last && mElement != ELEMENT_NUMBER) {
                addKey(row, mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED || mElement == ELEMENT_SYMBOLS_SHIFTED
                        ? "\u2b06" : "\u21e7", CODE_SHIFT);
            }
            String chars = mElement == ELEMENT_ALPHABET_MANUAL_SHIFTED ? rows[r].toUpperCase() : rows[r];
            for (int i = 0; i < chars.length(); i++) {
                addCharKey(row, String.valueOf(chars.charAt(i)), replaces);
            }
            if (last) {
                // Holding delete does not repeat it, since keys get only click listeners here,
                // unlike the AOSP keyboard, which keeps deleting while the key is held.
                addKey(row, "\u232b", CODE_DELETE);
            }
        }

        LinearLayout bottom = addRow(root);
        addKey(bottom, getString(alphabet ? R.string.latin_key_symbols : R.string.latin_key_alphabet),
                CODE_SWITCH_ALPHA_SYMBOL);
        if (!config.isSettingsKeySuggestionStripVisible()) {
            addKey(bottom, getString(R.string.latin_key_settings), CODE_SETTINGS);
        }
        if (config.isScanKeyVisibleNextToSpaceBar()) {
            addKey(bottom, getString(R.string.latin_key_scan), CODE_SCAN);
        }
        Button space = addKey(bottom, getString(R.string.latin_key_space), ' ');
        ((LinearLayout.LayoutParams) space.getLayoutParams()).weight = 4;
        addKey(bottom, getString(R.string.latin_key_action), CODE_ACTION);
        addKey(bottom, "\u23ce", CODE_ENTER);
    }

    /** A character key; a key-replacement entry turns it into the scan key or adds the scan to its long press. */
    private void addCharKey(LinearLayout row, String label, List<?> replaces) {
        for (Object entry : replaces) {
            KeyReplace replace = (KeyReplace) entry;
            if (label.equalsIgnoreCase(replace.getKey())) {
                if (replace.getReplacementType() == ReplacementType.Replace) {
                    addKey(row, getString(R.string.latin_key_scan), CODE_SCAN);
                } else {
                    addKey(row, label, label.codePointAt(0)).setOnLongClickListener(v -> {
                        onCodeInput(CODE_SCAN, NOT_A_COORDINATE, NOT_A_COORDINATE, false);
                        return true;
                    });
                }
                return;
            }
        }
        addKey(row, label, label.codePointAt(0));
    }

    private LinearLayout addRow(LinearLayout root) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addKey(LinearLayout row, String label, int code) {
        Button key = new Button(this);
        key.setText(label);
        key.setAllCaps(false);
        key.setTag(code);
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(v -> onCodeInput(code, NOT_A_COORDINATE, NOT_A_COORDINATE, false));
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    /**
     * The keyboard's root view: drops touches the touch-noise filter rejects and turns a stroke over the
     * keys into a swipe broadcast when swiping is enabled.
     */
    private final class KeyboardView extends LinearLayout {
        private final KeyboardConfiguration mConfig;
        private final float mSwipeDistance;
        private float mDownX;
        private float mDownY;
        private boolean mSwiping;

        KeyboardView(Context context, KeyboardConfiguration config) {
            super(context);
            mConfig = config;
            mSwipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSwiping) {
                mSwiping = false;
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                SwipeReceiver.ACTION action = Math.abs(dx) > Math.abs(dy)
                        ? (dx < 0 ? SwipeReceiver.ACTION.SWIPE_LEFT : SwipeReceiver.ACTION.SWIPE_RIGHT)
                        : (dy < 0 ? SwipeReceiver.ACTION.SWIPE_UP : SwipeReceiver.ACTION.SWIPE_DOWN);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(AppUtils.enumToString(action)));
            }
            return true;
        }

        /** Follows a stroke, over a key or between keys; true once it is a noise touch or a swipe. */
        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mSwiping = false;
                    return isTouchNoise(ev);
                case MotionEvent.ACTION_MOVE:
                    mSwiping |= mConfig.isSwipeKeyboardEnabled()
                            && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mSwipeDistance;
                    return mSwiping;
                default:
                    return false;
            }
        }

        /** A touch that comes within the noise time of the previous one and farther than the noise distance from it. */
        private boolean isTouchNoise(MotionEvent ev) {
            int time = mConfig.touchNoiseThresholdTime();
            boolean noise = time > 0 && ev.getEventTime() - mLastTouchTime < time
                    && Math.hypot(ev.getX() - mLastTouchX, ev.getY() - mLastTouchY) > mConfig.touchNoiseThresholdDistancePx();
            mLastTouchTime = ev.getEventTime();
            mLastTouchX = ev.getX();
            mLastTouchY = ev.getY();
            return noise;
        }
    }
}
