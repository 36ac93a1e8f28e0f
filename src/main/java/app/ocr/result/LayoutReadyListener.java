package app.ocr.result;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import java.lang.ref.WeakReference;

import ocr.scanner.SelectionViewState;

/**
 * Callback for the first global layout of the {@link SelectionView}.
 */
public class LayoutReadyListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OCRScannerActivity activity;
    public final SelectionView view;

    /**
     * Constructs the {@link LayoutReadyListener}.
     *
     * @param activity Reference to outer scanner activity.
     * @param view     {@link SelectionView} to refresh.
     */
    public LayoutReadyListener(OCRScannerActivity activity, SelectionView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Runs only once, because the listener removes itself before showing the view. Later layout
     * passes therefore do not set the bitmap again.
     */
    @Override
    public void onGlobalLayout() {

        // Show the selection view with the state kept by the view model
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.setVisibility(View.VISIBLE);
        SelectionViewState state = activity.viewModel.selectionViewState;
        // Only a weak reference is kept; the view model holds the state. A null state is wrapped
        // as well, and no bitmap is set for it.
        view.viewStateRef = new WeakReference<>(state);
        if (state != null) {
            Bitmap preview = state.preview;
            if (preview != null) view.setBitmap(preview);
        }
    }
}
