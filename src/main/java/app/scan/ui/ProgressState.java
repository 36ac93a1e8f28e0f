package app.scan.ui;

/**
 * Holds the loop counter, its inclusive upper bound and the per-step delay.
 */
public class ProgressState {
    public ProgressTaskDialog dialog;
    public int progress;
    public int max;
    public int delayMillis;

    public ProgressState(ProgressTaskDialog progressTaskDialog, int i1, int i2, int i3, NullTag nullTag) {
        dialog = progressTaskDialog;
        progress = i1;
        max = i2;
        delayMillis = i3;
    }
}
