/*
 * Shows a horizontal, non-cancelable progress dialog that counts from a start value up to max on
 * its own thread. show() starts run() on a new thread, which posts each value to
 * ProgressUpdateHandler and finally posts any caught exception to ProgressErrorHandler. That
 * handler then enables the positive button. The attached flag and the cached progress value are
 * shared across threads and guarded by this object's monitor.
 */
package app.scan.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import app.logging.LogManager;
import app.logging.Logger;

public class ProgressTaskDialog extends ProgressDialog implements Runnable {

    public static Logger LOG = LogManager.getLogger("Acme ProgressTask");
    public Handler handler;
    public ProgressState state = null;
    public boolean attached;
    public ProgressUpdateHandler progressHandler;
    public int progressValue;

    public ProgressTaskDialog(Context context, final int progress, final int max, final int delayMillis ) {
        super(context);
        // Handlers built with the no-argument constructor bind to the looper of the thread running
        // this constructor. The dialog must therefore be created on a looper thread such as the
        // main thread for its messages to reach the UI.
        this.handler = new ProgressErrorHandler(this);
        this.attached = false;
        this.progressHandler = new ProgressUpdateHandler(this, null);
        this.state = new ProgressState(this, progress, max, delayMillis, null);
        setProgressStyle(STYLE_HORIZONTAL);
        setIndeterminate(false);
        setMax(max);
        setProgress(progress);
        setProgressNumberFormat(null);
        setProgressPercentFormat(null);
        setCancelable(false);
    }

    @Override
    public int getProgress() {
        int result;
        synchronized (this) {
            result = progressValue;
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        synchronized (this) {
            attached = true;
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        synchronized (this) {
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        Exception exception;
        exception = null;
        try {
            // The bound is inclusive. With progress 0, max 3 and delayMillis 100, the values 0, 1,
            // 2 and 3 are posted with three sleeps between them, about 300 ms in total.
            while (state.progress <= state.max) {
                state.dialog.progressHandler.sendMessage( Message.obtain(null, 1, state.progress, 0));
                if (state.progress < state.max) {
                    try {
                        Thread.sleep(state.delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                state.progress = state.progress + 1;
            }
        } catch (Exception e2) {
            exception = e2;
        }
        // After a normal run obj is null, which the error handler treats as success and shows no
        // alert.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = exception;
            message.sendToTarget();
        }
    }

    @Override
    public void setProgress(int i) {
        synchronized (this) {
            super.setProgress(i);
            progressValue = i;
        }
    }

    @Override
    public void show() {
        super.show();
        new Thread(this).start();
        // The button stays disabled until the error handler's completion message arrives. The null
        // check covers a dialog without a positive button.
        Button okButton = getButton(BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setEnabled(false);
        }
    }

}
