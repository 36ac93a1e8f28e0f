/*
 * Moves TaskListener callbacks onto this handler's thread. Each callback posts a Message with a
 * what code of 1 for start, 2 for error and 0 for finish, carrying the id in arg1. handleMessage
 * later unpacks the message and calls the same method on the listener field.
 */
package app.password.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Helper to convert any task to a message passed
 * to a {@link TaskListener}.
 *
 */
public class ResultHandler extends Handler implements TaskListener {

    /**
     * Receives the unpacked callbacks; while it is null, incoming messages are dropped.
     */
    public TaskListener listener;

    @Override
    public void handleMessage(Message message) {
        if (listener != null) {
            int id = message.arg1;
            switch (message.what) {
                case 0:
                    listener.onFinish(id, (Task) message.obj);
                    break;
                case 1:
                    listener.onStart(id, (Task) message.obj);
                    break;
                case 2:
                    // An error message carries the throwable when one was given and otherwise the
                    // sender, so the listener gets only one of the two. A null object goes to the
                    // Throwable branch as null.
                    Object o = message.obj;
                    if (o instanceof Task) {
                        listener.onError(id, (Task) message.obj, null);
                    } else {
                        listener.onError(id, null, (Throwable) message.obj);
                    }
                default:
                    break;
            }
        }

    }

    @Override
    public void onStart(int id, Task sender) {
        Message m = obtainMessage(1, id, 0, sender);
        m.sendToTarget();
    }

    @Override
    public void onError(int id, Task sender, Throwable t) {
        Message m = obtainMessage(2, id, 0, (t != null) ? t : sender);
        m.sendToTarget();
    }

    @Override
    public void onFinish(int id, Task sender) {
        Message m = obtainMessage(0, id, 0, sender);
        m.sendToTarget();
    }

}
