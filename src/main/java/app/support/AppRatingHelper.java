/*
 * Configures and triggers the AppRate rating prompt from texts and thresholds kept in this helper.
 * The constructor loads the dialog texts, with the app version name in the message. reset sets the
 * thresholds, and initialize resets and counts a launch. recordLaunch pushes every setting into
 * AppRate when enabled and may count another launch. Until reset runs, the thresholds are zero and
 * dialogRef is null.
 */
package app.support;

import android.content.Context;

import app.identity.AppConfig;
import app.preference.ResourcePreferences;

import com.milerio.android.barcodekbd.demo.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AppRatingHelper {
    public static AppRatingHelper instance;

    public final Context context;
    public boolean enabled;
    public final ResourcePreferences settings;
    public String title;
    public String message;
    public String rateButtonText;     // label for rate now button
    public String laterButtonText;    // label for remind later button
    public String neverButtonText;    // label for don't remind button
    public int minDaysSinceInstall;
    public int minLaunchTimes;
    public int remindIntervalDays;
    public boolean dialogEnabled;
    public boolean optedOut;
    public Reference dialogRef;

    public AppRatingHelper(final Context context, final boolean enabled) {
        // Keeps the application context so the helper does not hold on to a passed Activity.
        this.context = context.getApplicationContext();
       this.enabled = enabled;
        // Settings live in a private SharedPreferences file of their own.
        this.settings = new ResourcePreferences(this.context,
                this.context.getSharedPreferences("APP_RATING_PREFERENCES", Context.MODE_PRIVATE), true);
        this.title = this.context.getString(R.string.commons_app_rating_title);
        this.message = this.context.getString(R.string.commons_app_rating_message,
                AppConfig.getInstance().versionName);
        this.rateButtonText = this.context.getString(R.string.commons_app_rating_button_text_rate);
        this.laterButtonText = this.context
                .getString(R.string.commons_app_rating_button_text_later);
        this.neverButtonText = this.context
                .getString(R.string.commons_app_rating_button_text_never);

    }


    public void reset() {
        // Thresholds handed to AppRate in recordLaunch: two days since install, no minimum launch
        // count and a one-day remind interval.
        this.minDaysSinceInstall = 2;
        this.minLaunchTimes = 0;
        this.remindIntervalDays = 1;
        this.dialogEnabled = true;
        this.optedOut = false;
        // An empty weak reference, so recordLaunch passes a null click listener until one is
        // stored here.
        this.dialogRef = new WeakReference(null);
    }

    /** Resets the settings and counts this start as a launch, also while the helper is not enabled yet. */
    public void initialize() {
        reset();
        // stores the install date on the first launch and counts the launch
        AppRate.with(this.context).monitor();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean shouldShowDialog() {
        // Only returns AppRate's verdict; nothing is displayed here.
        return AppRate.with(this.context).shouldShowRateDialog();
    }

    public final void recordLaunch(boolean incrementLaunch) {
        // While disabled, nothing reaches AppRate and no launch is counted.
        if (this.enabled) {
            AppRate rater = AppRate.with(this.context);
            rater.setInstallDays(this.minDaysSinceInstall);
            rater.setLaunchTimes(this.minLaunchTimes);
            rater.setRemindInterval(this.remindIntervalDays);
            // dialogEnabled decides whether the remind-later button appears, and optedOut whether
            // the dialog can be cancelled.
            rater.setShowLaterButton(this.dialogEnabled);
            rater.setCancelable(this.optedOut);
            // Debug mode stays off, so AppRate applies its install, launch and remind conditions.
            rater.setDebug(false);
            rater.setTitle(this.title);
            rater.setMessage(this.message);
            rater.setTextRateNow(this.rateButtonText);
            rater.setTextLater(this.laterButtonText);
            rater.setTextNever(this.neverButtonText);
            // The listener is read from the weak reference on each call. It is null before reset
            // or once it has been garbage-collected.
            rater.setOnClickButtonListener(this.dialogRef != null ? (OnClickButtonListener) this.dialogRef.get() : null);
            if (incrementLaunch) {
                // stores the install date on the first launch and counts the launch
                rater.monitor();
            }
        }
    }
}
