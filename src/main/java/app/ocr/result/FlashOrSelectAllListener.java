package app.ocr.result;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.mlkit.vision.text.Text;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import java.util.List;

import ocr.scanner.SelectionViewState;

/**
 * On-Click Listener that disables or re-enables the flashlight
 * OR selects all if <code>selectMode</code> is set to <code>true</code>
 * in {@code #viewModel}.
 */
public class FlashOrSelectAllListener
        implements View.OnClickListener {

    public final OCRScannerActivity activity;
    public final ImageButton button;

    /**
     * Create new instance
     *
     * @param activity {@link OCRScannerActivity} parent
     */
    public FlashOrSelectAllListener(OCRScannerActivity activity, final ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Outside selection mode activity.camera must already be bound, otherwise this throws
        // NullPointerException.
        if (!activity.viewModel.scanFinished) {
            Integer torchState = activity.camera.getCameraInfo().getTorchState().getValue();
            // 1: torch is on
            if (torchState != null && torchState.intValue() == 1) {
                activity.camera.getCameraControl().enableTorch(false);
                activity.viewModel.torchOn = false;
                // The icon shows what the next press does: with the torch off it shows the "on"
                // icon.
                button.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ocr_flashlight_on));
            } else {
                activity.camera.getCameraControl().enableTorch(true);
                activity.viewModel.torchOn = true;
                button.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ocr_flashlight_off));
            }
        } else {
            SelectionView view = activity.findViewById(R.id.ocr_selectionView);
            {
                SelectionViewState selection = view.getViewState();
                if (selection == null) {
                    SelectionView.logger.logDebug("selectAll() while selectionViewState=null");
                } else {
                    // Cleared first so that select-all never adds duplicates. Each entry of
                    // textBlocks is cast, so any other type throws ClassCastException.
                    selection.selectedText.clear();
                    for (Object block : selection.textBlocks) {
                        for (Text.Line line : ((Text.TextBlock) block).getLines()) {
                            selection.selectedText.addAll(line.getElements());
                        }
                    }
                    view.invalidate();
                }
            }
        }
    }
}
