/*
 * Prints, rather than checks, what the app shows when it starts. It finds the launcher activity
 * declared for the app's own package, builds it, then follows the activity each screen starts, for
 * up to four screens. For each screen it writes the title, the visible texts and the button labels
 * of its window. Last, it starts the keyboard service on an EditText, using the same call order as
 * the tests, and prints its input window. All output goes to standard output; nothing is asserted.
 */
package com.milerio.android.barcodekbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, the way a user does, and prints what each screen shows:
 * the manifest's Application, the launcher activity and the screens it opens, then the keyboard
 * service on a text field with its input view. Run it with the command in README.md; it is not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application: " + app.getClass().getName());

        // Limited to the app's own package, so only its launcher is found; if none is declared,
        // found.get(0) throws.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Intent next = launcher.setClassName(app, found.get(0).activityInfo.name);
        // Follow the screens each one opens, as long as it opens one.
        for (int i = 0; next != null && i < 4; i++) {
            // asSubclass throws ClassCastException when the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            print(screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"", screen.getWindow().getDecorView());
            // A screen that starts nothing gives null, which ends the loop early.
            next = shadowOf(screen).getNextStartedActivity();
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        // Set before startInput so the keyboard sees the field as belonging to another app's
        // package.
        info.packageName = "com.example.notes";
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        keyboard.onStartInput(info, false);
        keyboard.setInputView(keyboard.onCreateInputView());
        keyboard.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        print("Keyboard (input view on a text field)", keyboard.getWindow().getWindow().getDecorView());
    }

    /**
     * Texts come first, one per line, then all buttons on one line, for example "buttons: [OK]
     * [Cancel]".
     */
    private static void print(String title, View root) {
        System.out.println("== " + title);
        StringBuilder texts = new StringBuilder();
        StringBuilder buttons = new StringBuilder("buttons:");
        collect(root, texts, buttons);
        System.out.print(texts);
        System.out.println(buttons);
    }

    /**
     * Depth-first over the view tree; only TextViews with non-empty text are kept. Button extends
     * TextView, so it is tested inside that branch and sent to the buttons line.
     */
    private static void collect(View view, StringBuilder texts, StringBuilder buttons) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof Button) {
                buttons.append(" [").append(text).append(']');
            } else {
                texts.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }
}
