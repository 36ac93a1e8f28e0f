package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.identity.AppConfig;
import app.preference.ResourcePreferences;

import com.milerio.android.barcodekbd.demo.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class AppRatingHelper {
    public static AppRatingHelper instance;

    public final Context context;
    public final boolean enabled;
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
        this.context = context.getApplicationContext();
       this.enabled = enabled;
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
        this.minDaysSinceInstall = 2;
        this.minLaunchTimes = 0;
        this.remindIntervalDays = 1;
        this.dialogEnabled = true;
        this.optedOut = false;
        this.dialogRef = new WeakReference(null);
    }

     public boolean shouldShowDialog() {
         f.a.a.a_2 rater = f.a.a.a_2.b(this.context);
         return rater.a.getSharedPreferences("android_rate_pref_file", 0).getBoolean("android_rate_is_agree_show_dialog", true) && (rater.a.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0) >= rater.d) && f.a.a.a_2.a(rater.a.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0), rater.c) && f.a.a.a_2.a(rater.a.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_remind_interval", 0), rater.e);
     }

    public final void recordLaunch(boolean incrementLaunch) {
        if (this.enabled) {
            f.a.a.a_2 rater = f.a.a.a_2.b(this.context);
            rater.c = this.minDaysSinceInstall;
            rater.d = this.minLaunchTimes;
            rater.e = this.remindIntervalDays;
            rater.b.a = this.dialogEnabled;
            rater.b.b = this.optedOut;
            rater.f = false;
            f.a.a.e_2 dialogConfig = rater.b;
            dialogConfig.c = this.title;
            dialogConfig.d = this.message;
            dialogConfig.e = this.rateButtonText;
            dialogConfig.f = this.laterButtonText;
            dialogConfig.g = this.neverButtonText;
            rater.b.h = new WeakReference((this.dialogRef != null ? (f.a.a.f_2) this.dialogRef.get()  : null));
            if (incrementLaunch) {
                if (rater.a.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0) == 0) {
                    SharedPreferences.Editor edit = rater.a.getSharedPreferences("android_rate_pref_file", 0).edit();
                    edit.putLong("android_rate_install_date", new Date().getTime());
                    edit.apply();
                }
                int launchTimes = rater.a.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0) + 1;
                SharedPreferences.Editor edit2 = rater.a.getSharedPreferences("android_rate_pref_file", 0).edit();
                edit2.putInt("android_rate_launch_times", launchTimes);
                edit2.apply();
            }
        }
    }
}
