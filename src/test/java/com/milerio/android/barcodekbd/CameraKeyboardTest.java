/*
 * Starts the keyboard service on an EditText the way the system does and drives it through its
 * input window. start() replays the system's call order for a given app package and hint, and
 * key() finds a key button by the integer code stored as its tag. Each test then checks one
 * behaviour: the options dialog, the layout chosen by an app's data modifier, a scan started by a
 * matching hint, and clearing the field with a swipe. The data modifier list is the
 * CameraConfiguration singleton, so items are added before start() for the keyboard to see them.
 */
package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierList;
import app.datamodifier.HintMode;
import app.keyinput.KeyboardMode;
import app.password.setup.CameraConfiguration;

import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;

import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The keyboard service on a text field, as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraKeyboardTest {

    /**
     * The field of the latest start() call; the swipe test reads its text after the gesture.
     */
    private EditText field;

    /**
     * The EditText copies its hint into the EditorInfo when it creates the connection, which is
     * how a hint reaches the keyboard. The package name is set on the same EditorInfo before
     * onStartInput reads it, and data modifiers are matched by that package.
     */
    private CameraKeyboard start(String packageName, CharSequence hint) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setHint(hint);
        activity.setContentView(field);
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        info.packageName = packageName;
        keyboard.onStartInput(info, false);
        keyboard.setInputView(keyboard.onCreateInputView());
        keyboard.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        return keyboard;
    }

    /**
     * Depth-first search for a Button whose tag is the Integer equal to code; a char argument
     * widens to its code, so '7' looks for 55. Returns null when no key matches, which assertNull
     * relies on.
     */
    private static Button key(View view, int code) {
        if (view instanceof Button && Integer.valueOf(code).equals(view.getTag())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The keyboard's input view lives in the decor view of its window.
     */
    private static View inputView(CameraKeyboard keyboard) {
        return keyboard.getWindow().getWindow().getDecorView();
    }

    @Test
    public void optionsDialogOpensSettingsAndStartsScanner() {
        CameraKeyboard keyboard = start("com.example.notes", null);
        // Clicking the key tagged -6 opens the options dialog.
        key(inputView(keyboard), -6).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        CharSequence[] labels = keyboard.getDialogOptionsItems();
        // The first option is Settings and the last one is Start scanner.
        assertEquals("Settings", labels[0].toString());
        assertEquals("Start scanner", labels[labels.length - 1].toString());
        shadowOf(items).performItemClick(0);
        Intent settings = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(SettingsActivityOverride.class.getName(), settings.getComponent().getClassName());

        // Calls the keyboard's dialog listener directly with the last index, the Start scanner
        // option.
        keyboard.onClick(dialog, labels.length - 1);
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(ScanDeviceWrapperActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void dataModifierOfTheAppSelectsTheLayout() {
        DataModifierList list = CameraConfiguration.getInstance().getDataModifierList();
        // Keyed by package, so the keyboard applies it only in that app; charSet selects the
        // layout.
        DataModifierItem item = new DataModifierItem("Numbers", "com.example.stock", true);
        item.charSet = KeyboardMode.Numeric;
        list.addItem(item);
        CameraKeyboard keyboard = start("com.example.stock", null);
        // The keyboard reports type 9 for this layout, which has a '7' key and no 'q' key.
        assertEquals(9, keyboard.getKeyboardType());
        assertNotNull(key(inputView(keyboard), '7'));
        assertNull(key(inputView(keyboard), 'q'));
    }

    @Test
    public void hintMatchingTheModifierStartsAScan() {
        DataModifierList list = CameraConfiguration.getInstance().getDataModifierList();
        DataModifierItem item = new DataModifierItem("Stock", "com.example.stock", true);
        // With displayMode Hint, the source pattern "Article.*" is matched against the field's
        // hint; "Article number" matches, so starting input alone starts a scan.
        item.trimTrailing = true;
        item.displayMode = HintMode.Hint;
        item.source = "Article.*";
        list.addItem(item);
        CameraKeyboard keyboard = start("com.example.stock", "Article number");
        Intent scan = shadowOf(keyboard).getNextStartedActivity();
        assertNotNull(scan);
        assertEquals(ScanDeviceWrapperActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void swipeLeftClearsTheFieldWhenEnabled() {
        CameraKeyboard keyboard = start("com.example.notes", null);
        // Set after start(); the swipe below is the first time the keyboard needs it.
        PreferenceManager.getDefaultSharedPreferences(keyboard).edit()
                .putBoolean(PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_CLEAR_TEXT, true).commit();
        field.setText("12345");
        // The container two levels above the 'g' key receives the touch events.
        View keys = (View) key(inputView(keyboard), 'g').getParent().getParent();
        // Measured and laid out at an exact 1000 by 500 so the touch coordinates fall inside it.
        keys.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        keys.layout(0, 0, 1000, 500);
        long t = SystemClock.uptimeMillis();
        float y = keys.getHeight() / 2f;
        // Down at x=700, a move to 400 and up at 100, all at half height within 100 ms: a 600 px
        // swipe to the left.
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        ShadowLooper.idleMainLooper();
        // The swipe has removed all five characters.
        assertEquals("", field.getText().toString());
    }
}
