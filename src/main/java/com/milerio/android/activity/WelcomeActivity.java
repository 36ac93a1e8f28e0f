/*
 * Runs a paged welcome screen and leaves it only when the user is on the last page and the flag
 * tracking task type 100 says it is finished. onStart and onFinish for type 100 clear the flag.
 * onError sets it, shows the task's title and calls launchMainActivity. That method stores the
 * version code, starts the class named by the "main-activity" extra and finishes. onResume
 * attaches this activity to TaskManager's shared ResultHandler and replays a pending task; onPause
 * detaches it. The page index and the flag are saved and restored across recreation.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.password.ui.AbstractResult;
import app.password.ui.ResultHandler;
import app.password.ui.Task;
import app.password.ui.TaskListener;
import app.password.ui.TaskManager;
import app.password.ui.TaskRunner;
import app.password.ui.WelcomePagerAdapter;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

public class WelcomeActivity
    extends FragmentActivity implements TaskListener
{

    /**
     * Holds the ViewPager, the current page index and the page count that the other methods read.
     */
    public WelcomePagerAdapter pagerHelper;

    public TextView infoView;

    /**
     * Flag indicating whether the backup has finished.
     */
    public boolean backupFinished;

    /**
     * If the last page is shown and the backup has finished, stores the
     * version code, starts the activity named by the "main-activity" extra of
     * the current {@link Intent}, if any, and finishes this activity.
     */
    public final void launchMainActivity()
    {
        WelcomePagerAdapter helper = pagerHelper;
        // True only on the final page; with pageCount 3, only currentPage 2 qualifies.
        boolean lastPage = helper.currentPage == (helper.pageCount - 1);

        if ( lastPage && backupFinished)
        {
            SharedPreferences defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);

            TApplication application = (TApplication) super.getApplication();
            // A null versionName means the version info is not loaded yet, so it is loaded before
            // versionCode is read.
            if ( application.versionName == null) {
                application.loadVersionInfo();
            }
            int myVersionCode = application.versionCode;

            // apply() queues the write without blocking, so the activity can finish right after.
            defaultSharedPreferences.edit().putInt("LAST_VERSION_CODE", myVersionCode).apply();

            Intent intent = super.getIntent();
            String mainActivity = null;

            if ( intent != null) { mainActivity = intent.getStringExtra("main-activity"); }

            if ( mainActivity != null) {
                // Catching Throwable covers an unknown class name as well as a failed start; both
                // are only logged.
                try {
                    intent = new Intent( this, Class.forName(mainActivity));
                    startActivity( intent);
                } catch ( Throwable e) {
                    TApplication.logError(
                        "Error while launching main activity "+mainActivity, e);
                }
            }
            // Runs whether or not a main activity was named or started, so the welcome screen
            // always closes once both conditions hold.
            finish();
        }
    }

    /**
     * @see TaskListener#onError(int, Task, Throwable)
     */
    @Override
    public void onError(int taskType, Task task, Throwable throwable)
    {
        switch ( taskType)
        {
        // Only task type 100 is handled; errors from other types are ignored. The task is cast to
        // AbstractResult, so a type-100 task of another class would throw here.
        case 100:
            backupFinished = true;
            String message = ((AbstractResult) task).getTitle();
            if ( message != null) {
                Toast.makeText( this, message, Toast.LENGTH_LONG).show();
            } else {
                TApplication.logWarning("Backup thread finished");
            }
            // Leaves only if the user is already on the last page; otherwise the flag waits for
            // the pager to reach it.
            launchMainActivity();
            break;
        }
    }

    /**
     * @see FragmentActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);
        super.setContentView( R.layout.commons_welcome_activity);

        ViewPager pager = (ViewPager) findViewById( R.id.activity_welcome_pager);
        ViewGroup navigator = (ViewGroup) findViewById( R.id.activity_welcome_buttons);
        infoView = (TextView) findViewById( R.id.activity_welcome_info);

        pagerHelper = new WelcomePagerAdapter( this, getSupportFragmentManager(), pager, navigator);

        Intent intent = super.getIntent();
        if ( intent != null) {
            backupFinished = intent.getBooleanExtra( "backup-finished", false);
        }

        // Values from a saved state take precedence over the intent extra read just above.
        if ( savedInstanceState != null) {
            pagerHelper.pager.setCurrentItem(
                savedInstanceState.getInt( "page-index", 0));
            backupFinished = savedInstanceState.getBoolean( "backup-finished", false);
        } else {
            pagerHelper.pager.setCurrentItem(0);
            backupFinished = false;
        }
    }

    /**
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Check for system buttons & we are not at the first page
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (pagerHelper.currentPage > 0)) {
            // Moves one page back and consumes the key, so back leaves the activity only from page
            // 0.
            pagerHelper.pager.setCurrentItem( pagerHelper.currentPage - 1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * @see Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // makes sure the manager exists before detaching the listener
        TaskManager.getInstance();
        // Without a listener, results produced while paused are not handed to this activity;
        // onResume replays a pending one.
        TaskManager.callback.listener = null;
    }

    /**
     * @see FragmentActivity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys onSaveInstanceState writes, with page 0 and false as the fallbacks.
        super.onRestoreInstanceState(savedInstanceState);
        pagerHelper.pager.setCurrentItem(
            savedInstanceState.getInt( "page-index", 0));
        backupFinished = savedInstanceState.getBoolean( "backup-finished", false);
    }

    /**
     * @see Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        TaskManager manager = TaskManager.getInstance();
        ResultHandler handler = TaskManager.callback;
        // Attached before the replay below so the replayed message reaches this activity.
        handler.listener = this;
        TaskRunner runner = manager.runner;
        Task task = runner.task;

        // Deliver an already available result again, else refresh the state.
        if ( runner.task != null) {
            // Replays an already available result as message 2 with the task type as arg1, so a
            // result produced while paused still reaches onError.
            handler.obtainMessage( 2, runner.code, 0, task).sendToTarget();
        } else {
            // With no stored task, the manager is asked to dispatch its result instead.
            manager.dispatchResult();
        }

        // After any resume the flag is true, so only a later type-100 onStart or onFinish clears
        // it again.
        if ( !backupFinished) {
            backupFinished = true;
        }
    }

    /**
     * @see FragmentActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back both in onCreate and in onRestoreInstanceState.
        outState.putInt( "page-index", pagerHelper.currentPage);
        outState.putBoolean( "backup-finished", backupFinished);
    }

    /**
     * @see TaskListener#onFinish(int, Task)
     */
    @Override
    public void onFinish(int taskType, Task task)
    {
        switch ( taskType)
        {
        case 100:
            // Like onStart, this clears the flag; in this class only onError sets it to true.
            backupFinished = false;
            TApplication.logWarning("Backup thread started");
            break;
        }
    }

    /**
     * @see TaskListener#onStart(int, Task)
     */
    @Override
    public void onStart(int taskType, Task task)
    {
        switch ( taskType)
        {
        case 100:
            backupFinished = false;
            TApplication.logWarning("Backup thread running");
            break;
        }
    }
}
