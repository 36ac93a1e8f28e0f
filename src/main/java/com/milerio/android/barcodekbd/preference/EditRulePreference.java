/*
 * Adds a helper dialog to a text preference that lists predefined rule suggestions read from two
 * parallel string-array resources. The dialog opens from onHelperClick and shows a hint above the
 * list. Tapping a row is handled by RuleSuggestionClickListener, which is given this preference
 * and the same RuleEntry array the adapter shows. The dialog is dismissed when the activity is
 * destroyed.
 */
package com.milerio.android.barcodekbd.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.sendpolicy.RuleSuggestionClickListener;
import app.sendpolicy.RuleEntry;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.EditTextPreferenceExt;

public class EditRulePreference extends EditTextPreferenceExt {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Stays referenced after the user closes it. Because isShowing is then false, the next click
     * builds a fresh dialog.
     */
    public Dialog helperDialog = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditRulePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditRulePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditRulePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRulePreference(Context context) {
        super(context);
    }

    @Override
    public void onHelperClick(View v) {
        // Prevents stacking a second helper dialog while one is already on screen.
        if (helperDialog == null || !helperDialog.isShowing()) {
            Context context = getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.barcodekbd_data_modifier_rule_helper_dialog_title);

            String[] text = context.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entries);
            String[] values = context.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entryValues);
            // Pairs display text with values by index, so the values array needs at least as many
            // items as the text array; fewer would throw an index error.
            RuleEntry[] rules = new RuleEntry[text.length];
            for (int i = 0; i < text.length; i++) {
                rules[i] = new RuleEntry(text[i], values[i]);
            }

            // ArrayAdapter shows each row by calling toString on its RuleEntry.
            ArrayAdapter<RuleEntry> adapter = new ArrayAdapter<RuleEntry>(context, android.R.layout.simple_list_item_1, rules);
            ListView listView = new ListView(context);
            listView.setAdapter(adapter);

            TextView textView = new TextView(context);
            textView.setText(R.string.barcodekbd_data_modifier_rule_helper_dialog_hint);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int pixel = (int) (24 * context.getResources().getDisplayMetrics().density);
            layoutParams.setMargins(pixel, pixel, pixel, pixel);
            textView.setLayoutParams(layoutParams);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(textView);
            layout.addView(listView);

            builder.setView(layout);

            helperDialog = builder.create();

            // The listener gets the same rules array as the adapter, so a clicked position indexes
            // the matching RuleEntry.
            AdapterView.OnItemClickListener onItemClickListener = new RuleSuggestionClickListener(this, rules);

            listView.setOnItemClickListener(onItemClickListener);

            helperDialog.show();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Dismissing a showing dialog before the activity goes away avoids leaking its window.
        if (helperDialog != null && helperDialog.isShowing()) {
            helperDialog.dismiss();
            helperDialog = null;
        }
        super.onActivityDestroy();
    }

}
