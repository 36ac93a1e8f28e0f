/*
 * Holds the run parameters of a ProgressTaskDialog. The worker loop advances progress in place, so
 * after a run that started at or below max it ends at max + 1.
 */
package app.scan.ui;

public class ProgressState {
    public ProgressTaskDialog dialog;
    public int progress;
    public int max;
    public int delayMillis;

    public ProgressState(ProgressTaskDialog progressTaskDialog, int progress, int max, int delayMillis, NullTag nullTag) {
        dialog = progressTaskDialog;
        this.progress = progress;
        this.max = max;
        this.delayMillis = delayMillis;
    }
}
