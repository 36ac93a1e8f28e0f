/*
 * Lets the user pick one installed app from the cached list held by AppLoader and persists that
 * app's package name as this preference's string value. An empty string stands for the "none" row,
 * which sits at list position 0. onPrepareDialogBuilder builds the list, keeps it in listView and
 * checks the row for the current value. selectPackage and getSelectedPackageName translate between
 * package names and list rows. setPackageName is the one place that stores, labels and persists a
 * value, and it notifies dependents.
 */
package com.milerio.android.barcodekbd.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.sendpolicy.ApplicationListAdapter;
import app.sendpolicy.PolicySavedState;
import app.datamodifier.AppEntry;
import app.datamodifier.AppLoader;
import app.datamodifier.AppItem;

import com.milerio.android.barcodekbd.demo.R;

public class EditAppPreference extends DialogPreference {
    /**
     * Current value. An empty string means "none", and null is possible before an initial value is
     * set.
     */
    public String packageName;
    public CharSequence dialogHint;

    public String appLabel;
    /**
     * Set only while a dialog is built and cleared after a positive close; selectPackage and
     * getSelectedPackageName do nothing useful without it.
     */
    public ListView listView;

    /**
     * A resource reference in the attribute wins over a literal string; if the attribute is
     * absent, getAttributeValue gives null and no hint row is shown.
     */
    public final void readDialogHintAttribute(Context context, AttributeSet attrs) {
        String namespace = "http://schemas.android.com/apk/lib/com.milerio.android";
        int resourceId = attrs.getAttributeResourceValue(namespace, "dialogHint", 0);
        if (resourceId != 0) {
            dialogHint = context.getString(resourceId);
        }
        else {
            dialogHint = attrs.getAttributeValue(namespace, "dialogHint");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditAppPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dialogHint = null;
        listView = null;
        readDialogHintAttribute(context, attrs);
    }

    public EditAppPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dialogHint = null;
        listView = null;
        readDialogHintAttribute(context, attrs);
    }

    public EditAppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogHint = null;
        listView = null;
        readDialogHintAttribute(context, attrs);
    }

    /**
     * This constructor has no attributes to read, so the hint stays null until setDialogHint is
     * called.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditAppPreference(Context context) {
        super(context);
        dialogHint = null;
        listView = null;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            // Read the checked row before listView is cleared below, or the result would always be
            // the empty "none" value.
            final String selection = getSelectedPackageName();

            // The change listener may veto the new value, in which case the stored package name is
            // left untouched.
            if (callChangeListener(selection)) {
                setPackageName(selection);
            }

            listView = null;
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a plain string so onSetInitialValue can cast it to String.
        return a.getString(index);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (dialogHint != null) {
            TextView textView = new TextView(context);
            textView.setText(dialogHint);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 24 dp to pixels, e.g. density 2.0 gives 48 px of margin on every side.
            int pixel = (int) (24 * context.getResources().getDisplayMetrics().density);
            layoutParams.setMargins(pixel, pixel, pixel, pixel);
            textView.setLayoutParams(layoutParams);
            layout.addView(textView);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ApplicationListAdapter(this, AppLoader.getInstance().cache));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        layout.addView(listView);

        builder.setView(layout);

        // Store the list in the field before selectPackage, which reads the field rather than the
        // local variable.
        this.listView = listView;

        selectPackage(packageName);
    }

    public final void selectPackage(String name) {
        if (listView != null) {
            ApplicationListAdapter adapter = (ApplicationListAdapter) listView.getAdapter();
            int pos;
            // null leaves every row unchecked because the pos >= 0 check below fails.
            if (name == null) {
                pos = -1;
            }
            else if (name.isEmpty()) {
                // position 0 is the "none" entry
                pos = 0;
            }
            else {
                // Stays -2 when the name is not in the cache or its entry is absent from the
                // adapter, so nothing is checked.
                pos = -2;
                AppEntry entry = adapter.source.getApp(name);
                if (entry != null) {
                    for (int i = 0; i < adapter.entries.length; i++) {
                        // Matches by reference to the cached AppEntry; e.g. a match at entries[2]
                        // checks list row 3.
                        if (adapter.entries[i] == entry) {
                            // list positions are shifted by the leading "none" entry
                            pos = i + 1;
                            break;
                        }
                    }
                }
            }
            if (pos >= 0) {
                listView.setItemChecked(pos, true);
                listView.setSelection(pos);
            }
        }
    }

    public final String getSelectedPackageName() {
        String name = "";
        if (listView != null) {
            // With no checked row this is -1, and getItemAtPosition then yields null, so the
            // result stays "".
            int pos = listView.getCheckedItemPosition();
            AppItem item = (AppItem) listView.getItemAtPosition(pos);
            // position 0 is the "none" entry
            if (pos != 0 && item != null) {
                name = item.getPackageName();
            }
        }
        return name;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the PolicySavedState written by onSaveInstanceState below; key holds
        // the stored value and value holds the row checked in an open dialog.
        PolicySavedState savedstate = (PolicySavedState) state;
        super.onRestoreInstanceState(savedstate.getSuperState());

        setPackageName(savedstate.key);

        // Restores the unsaved choice in the list, which only has an effect if the dialog list
        // already exists.
        selectPackage(savedstate.value);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final PolicySavedState savedState = new PolicySavedState(superState);
        savedState.key = packageName;
        // Saved separately from packageName so a choice made but not yet confirmed survives
        // recreation.
        savedState.value = getSelectedPackageName();

        return savedState;
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current packageName is only the fallback if nothing was persisted.
        setPackageName(restoreValue ? getPersistedString(packageName) : (String) defaultValue);

    }

    public void setDialogHint(int resId) {
        this.dialogHint = getContext().getString(resId);
    }

    public void setDialogHint(CharSequence dialogHint) {
        this.dialogHint = dialogHint;
    }

    public void setPackageName(String packageName) {
        // Compared before and after the change so dependents are notified only when their enabled
        // state actually flips.
        final boolean wasBlocking = shouldDisableDependents();

        this.packageName = packageName;

        AppEntry entry = AppLoader.getInstance().cache.getApp(packageName);
        // Unknown or empty names fall back to the "none" label from resources.
        appLabel = entry != null ? entry.label : getContext().getString(R.string.commons_application_manager_none_name);

        setSummary(appLabel);

        // Persists the new value; this runs on every call, including the initial value set by
        // onSetInitialValue.
        persistString(packageName);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }
}
