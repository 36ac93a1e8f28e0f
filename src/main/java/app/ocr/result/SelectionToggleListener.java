package app.ocr.result;

import android.view.View;

import androidx.camera.core.CameraSelector;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import app.ocr.settings.OcrViewModel;
import ocr.scanner.SelectionViewState;

/**
 * OnClick Listener that switches the camera, or clears the selection
 * if the scanner is in selection mode.
 */
public class SelectionToggleListener
        implements View.OnClickListener {

    public final OCRScannerActivity activity;

    /**
     * Create new instance
     *
     * @param activity {@link OCRScannerActivity} parent
     */
    public SelectionToggleListener(OCRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Outside selection mode it swaps lensFacing between back and front; any other value
        // becomes back. The torch flag is reset on every switch.
        OcrViewModel viewModel = activity.viewModel;
        if (!viewModel.scanFinished) {
            if (viewModel.lensFacing == CameraSelector.LENS_FACING_BACK) {
                viewModel.lensFacing = CameraSelector.LENS_FACING_FRONT;
            } else {
                viewModel.lensFacing = CameraSelector.LENS_FACING_BACK;
            }
            viewModel.torchOn = false;
            activity.setupCamera();
        } else {
            SelectionView view = activity.findViewById(R.id.ocr_selectionView);
            {
                SelectionViewState selection = view.getViewState();
                if (selection == null) {
                    SelectionView.logger.logDebug("unselectAll() while selectionViewState=null");
                } else {
                    // Clears only selectedText, so textBlocks remain and select-all can restore
                    // the selection.
                    selection.selectedText.clear();
                    view.invalidate();
                }
            }
        }
    }
}
