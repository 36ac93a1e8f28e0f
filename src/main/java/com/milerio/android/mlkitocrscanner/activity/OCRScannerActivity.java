/*
 * A camera screen that captures text through CameraX and ML Kit and returns the words the user
 * selected. onCreate reads the launch parameters from the intent bundle into an OcrViewModel, only
 * once. It then either restores the finished-result view or rebinds the camera through
 * setupCamera. An orientation listener feeds rotateButtons, which spins the buttons, the selection
 * bitmap, the capture rotation and the preview mirroring to match the device. finishWithResult
 * joins the selected words, with regex matches replacing their words, into one string and returns
 * it with the preview image. selectCameraForAttempt supplies the lens choice for each successive
 * bind attempt.
 */
package com.milerio.android.mlkitocrscanner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.text.Text;

import app.license.ScanImage;
import ocr.scanner.BlockTopOrder;
import ocr.scanner.NewlineConverter;
import ocr.scanner.RegexMatchMode;
import ocr.scanner.ResultTopOrder;
import ocr.scanner.SelectionViewState;
import app.ocr.model.OcrMatch;
import app.ocr.settings.OcrViewModel;
import app.ocr.result.CameraBindTask;
import app.ocr.result.CaptureClickListener;
import app.ocr.result.FlashOrSelectAllListener;
import app.ocr.result.LayoutReadyListener;
import app.ocr.result.OrientationListener;
import app.ocr.result.RotateButtonsTask;
import app.ocr.result.SelectionToggleListener;
import app.logging.LogManager;
import app.logging.Logger;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public class OCRScannerActivity extends AppCompatActivity {
	public static final Logger LOG = LogManager.getLogger("mkocrs:ScannerActivity");

	/**
	 * Pixels per density-independent pixel, taken from the system display once at class load;
	 * showToast multiplies it to get offsets such as 4 dp.
	 */
	public static final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
	public OrientationEventListener orientationListener;
	public OcrViewModel viewModel;
	public ImageCapture imageAnalysis;
	public ImageCapture imageCapture;
	public Preview preview;
	public Camera camera;

	/**
	 * Called when the activity is created/restarted
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_scanner);

		// ViewModelProvider hands back the same OcrViewModel when the activity is recreated, so
		// flags such as paused, scanFinished and orientationLocked outlive a configuration change.
		viewModel = new ViewModelProvider(this).get(OcrViewModel.class);

		String fixedNewlineChar = "\n";
		int fixedOrientation = -1;
		// Parameters are applied only while paused is false; it is set true right after, so a
		// recreated activity keeps the view model's values instead of re-reading the intent.
		if(!viewModel.paused){
			Intent intent = getIntent();
			if(intent != null){
				// The resource must hold an integer string or parseInt throws; the value selects
				// the orientation case below.
				int defaultOrientation = Integer.parseInt(getResources().getString(R.string.mlkitocr_default_orientation));
				boolean defaultEnableTorch = getResources().getBoolean(R.bool.mlkitocr_default_torch_at_start);
				String defaultNewlineCharacter = getResources().getString(R.string.mlkitocr_default_newline_character);
				defaultNewlineCharacter = NewlineConverter.convertNewline(defaultNewlineCharacter);
				RegexMatchMode defaultMatchMode = RegexMatchMode.NONE;
				Pattern defaultMatchPattern = null;
				String defaultReplacementTemplate = "$0"; // Returns entire match

				Bundle parameterBundle = intent.getBundleExtra("com.milerio.android.mlkitocrscanner.PARAMETERS");
				RegexMatchMode matchMode;
				Pattern matchPattern;
				if(parameterBundle != null){
					// Boxed types let an absent key stay null, so a missing key keeps the resource
					// default instead of becoming 0 or false.
					Integer orientationParam = parameterBundle.containsKey("ORIENTATION") ? parameterBundle.getInt("ORIENTATION") : null;
					Boolean enableTorchParam = parameterBundle.containsKey("ENABLE_TORCH") ? parameterBundle.getBoolean("ENABLE_TORCH") : null;
					String newlineParam = parameterBundle.containsKey("NEWLINE_CHARACTER") ? parameterBundle.getString("NEWLINE_CHARACTER") : null;
					matchMode = parameterBundle.containsKey("REGULAR_EXPRESSION_MATCH_MODE") ? (RegexMatchMode)parameterBundle.getSerializable("REGULAR_EXPRESSION_MATCH_MODE") : defaultMatchMode;
					matchPattern = parameterBundle.containsKey("REGULAR_EXPRESSION") ? (Pattern)parameterBundle.getSerializable("REGULAR_EXPRESSION") : defaultMatchPattern;
					String replacementTemplateParam = parameterBundle.containsKey("REGULAR_EXPRESSION_REPLACEMENT_TEMPLATE") ? parameterBundle.getString("REGULAR_EXPRESSION_REPLACEMENT_TEMPLATE") : defaultReplacementTemplate;

					defaultOrientation = orientationParam != null ? orientationParam : defaultOrientation;
					defaultEnableTorch = enableTorchParam != null ? enableTorchParam : defaultEnableTorch;
					defaultNewlineCharacter = newlineParam != null ? newlineParam : defaultNewlineCharacter;
					// A key that is present but holds null still falls back to NONE here.
					defaultMatchMode = matchMode != null ? matchMode : defaultMatchMode;
					defaultReplacementTemplate = replacementTemplateParam != null ? replacementTemplateParam : defaultReplacementTemplate;

					// A pattern is only used together with a match mode
					if(defaultMatchMode != RegexMatchMode.NONE){
						defaultMatchPattern = matchPattern;
					}
				}

				// Value 0 locks the screen at 90 degrees and value 1 locks it at 0 degrees; any
				// other value leaves fixedOrientation at -1 and leaves rotation to the sensor.
				switch(defaultOrientation){
					case 0:
						fixedOrientation = 90;
						// rotateButtons returns early when the view model already holds this
						// rotation, so repeating the same lock does not animate again.
						rotateButtons(fixedOrientation);
						viewModel.orientationLocked = true;
						break;
					case 1:
						fixedOrientation = 0;
						rotateButtons(fixedOrientation);
						viewModel.orientationLocked = true;
						break;
				}
				// The torch can be enabled at startup
				viewModel.torchOn = defaultEnableTorch;

				// Does the mode make sense? A match mode without a pattern falls back to no matching
				if(defaultMatchMode != RegexMatchMode.NONE && (defaultMatchPattern == null || TextUtils.isEmpty(defaultMatchPattern.pattern()))){
					// Example: mode not NONE with pattern "" ends here, so pattern and replacement
					// stay unset in the view model.
					viewModel.selectMode = RegexMatchMode.NONE;
				}
				else{
					viewModel.selectMode = defaultMatchMode;
					viewModel.pattern = defaultMatchPattern;
					viewModel.replacement = defaultReplacementTemplate;
				}

				// Without an intent this stays "\n"; with one it takes the bundle value or the
				// converted resource default.
				fixedNewlineChar = defaultNewlineCharacter;
			}
			viewModel.paused = true;
		}

		// A finished scan, for example after rotating while results are shown, redraws the result
		// controls and waits for layout before restoring the selection; otherwise a fresh state is
		// built and the camera rebinds.
		if(viewModel.scanFinished) {
			// A negative orientation sends updateTorchButton to its result-mode branch, which
			// shows the select-all icon.
			updateTorchButton(-1);
			updateSwitchCameraButton();
			updateTriggerButton();

			final SelectionView selectionView = findViewById(R.id.ocr_selectionView);
			selectionView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, selectionView));
		}
		else{
			// Restart CameraX
			viewModel.selectionViewState = new SelectionViewState();
			viewModel.selectionViewState.lineSeparator = fixedNewlineChar;

			if(fixedOrientation >= 0) {
				viewModel.selectionViewState.rotation = fixedOrientation;
			}

			SelectionView selectionView = findViewById(R.id.ocr_selectionView);
			// Only a weak reference is held here; viewModel.selectionViewState keeps the state alive.
			selectionView.viewStateRef = new WeakReference<>(viewModel.selectionViewState);

			if(viewModel.selectionViewState.preview != null) {
				selectionView.setBitmap(viewModel.selectionViewState.preview);
			}
			// Camera binding completes asynchronously once the provider future resolves.
			setupCamera();
		}

		orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

		// Sensor-driven rotation runs only when no orientation is locked and the device can report
		// orientation; onPause and onResume apply the same lock check.
		boolean canDetectOrientation = !viewModel.orientationLocked && orientationListener.canDetectOrientation();
		if(canDetectOrientation) {
			orientationListener.enable();
		}
		else {
			orientationListener.disable();
			LOG.logVerbose("OrientationEventListener is disabled (orientationLocked=%d, canDetectOrientation=%b)", fixedOrientation, orientationListener.canDetectOrientation());
		}
	}

	@Override
	public void onPause() {
		if(!viewModel.orientationLocked) {
			// The listener is stopped while the activity is in the background and restarted in
			// onResume.
			orientationListener.disable();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(!viewModel.orientationLocked) {
			orientationListener.enable();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The preview bitmap is recycled only when the activity really ends; on a configuration
		// change the view model still holds the state for the new instance.
		if (isFinishing()){
			SelectionView selectionView = findViewById(R.id.ocr_selectionView);
			SelectionViewState viewState = selectionView.getViewState();
			if(viewState != null && viewState.preview != null){
				viewState.preview.recycle();
				viewState.preview = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// If results are showing, return to camera view
		// otherwise finish activity
		if(!viewModel.scanFinished){
			super.onBackPressed();
		} else{
			resetSelection();
		}
	}

	public final void setupCamera() {
		// The selection overlay stays hidden while the live preview is shown.
		findViewById(R.id.ocr_selectionView).setVisibility(View.INVISIBLE);

		final PreviewView previewView = findViewById(R.id.ocr_previewView);
		final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		final CameraBindTask cameraBindTask = new CameraBindTask(this, cameraProviderFuture, previewView);

		final Executor executor = ContextCompat.getMainExecutor(this);
		// The bind task runs on the main executor once the provider future completes, so it may
		// touch views.
		cameraProviderFuture.addListener(cameraBindTask, executor);

		ImageButton selAll = findViewById(R.id.ocr_btnAction1);
		// Both action buttons get their camera-mode listeners again, replacing any result-mode
		// handlers.
		selAll.setOnClickListener(new SelectionToggleListener(this));

		final ImageButton flash = findViewById(R.id.ocr_btnAction2);
		flash.setOnClickListener(new FlashOrSelectAllListener(this, flash));
	}

	/**
	 * Converts a rotation in degrees to the matching Surface rotation constant
	 */
	public int toSurfaceRotation(int rotation){
		int surfaceRotation;
		// Anything other than 90, 180 or 270, including -1, maps to ROTATION_0.
		switch(rotation){
			case 90:
				surfaceRotation = Surface.ROTATION_90;
				break;
			case 180:
				surfaceRotation = Surface.ROTATION_180;
				break;
			case 270:
				surfaceRotation = Surface.ROTATION_270;
				break;
			default:
				surfaceRotation = Surface.ROTATION_0;
				break;
		}

		return surfaceRotation;
	}

	/**
	 * Rotates the buttons to the current rotation
	 *
	 * @param rotation the current rotation in degrees
	 */
	public final void rotateButtons(int rotation){
		int oldOrientation = viewModel.orientation;
		// Nothing happens for a negative reading or an unchanged rotation, so repeated sensor
		// reports at the same angle cost nothing.
		if(rotation < 0 || oldOrientation == rotation) {
			return;
		}
		viewModel.orientation = rotation;
		final ImageButton flash = findViewById(R.id.ocr_btnAction2);
		final ImageButton selAll = findViewById(R.id.ocr_btnAction1);
		final ImageButton btnTrigger = findViewById(R.id.ocr_btnTrigger);

		final RotateButtonsTask rotateCallback = new RotateButtonsTask(this, flash, rotation, selAll, btnTrigger);

		// An unknown old orientation of -1 counts as 0. Examples: 90 to 0 gives -90; 0 to 270
		// gives 270, corrected to -90; 270 to 0 gives -270, corrected to 90.
		int rotationOffset = Math.max(oldOrientation, 0);
		rotationOffset = rotation - rotationOffset;

		// When rotating from 0 to 270 using animation, would animate 270 degrees, it's faster if we use -90
		if(rotationOffset == 270){
			rotationOffset = -90;
		} else  if(rotationOffset == -270){
			rotationOffset = 90;
		}

		// rotationBy is relative, so successive offsets add up on the views; only the trigger
		// animation carries the end action, so RotateButtonsTask runs once per rotation.
		flash.animate().rotationBy(rotationOffset).setDuration(250);
		selAll.animate().rotationBy(rotationOffset).setDuration(250);
		btnTrigger.animate().rotationBy(rotationOffset).setDuration(250).withEndAction(rotateCallback);

		SelectionView selectionView = findViewById(R.id.ocr_selectionView);
		SelectionViewState selectionViewState = selectionView.getViewState();
		if(selectionViewState == null){
			SelectionView.logger.logDebug("Tried to set coreBitmap while selectionViewState=null");
		}
		else{
			selectionViewState.rotation = rotation;
			// Setting the bitmap again after storing the rotation makes the selection view draw
			// the preview at the new angle.
			selectionView.setBitmap(selectionViewState.preview);
		}

		int surfaceRotation = toSurfaceRotation(rotation);
		if(imageCapture != null) {
			// Captured images get the device rotation once ImageCapture exists; before binding
			// this is skipped.
			imageCapture.setTargetRotation(surfaceRotation);
		}

		final PreviewView previewView = findViewById(R.id.ocr_previewView);
		// The back camera is not mirrored. Any other facing is mirrored, on X at 0 or 180 degrees
		// and on Y at 90 or 270.
		if(viewModel.lensFacing == CameraSelector.LENS_FACING_BACK) {
			previewView.setScaleX(1.0f);
			previewView.setScaleY(1.0f);
		}
		else {
			if(viewModel.orientation == 0 || viewModel.orientation == 180) {
				previewView.setScaleX(-1.0f);
				previewView.setScaleY(1.0f);
			}
			else if(viewModel.orientation == 90 || viewModel.orientation == 270) {
				previewView.setScaleX(1.0f);
				previewView.setScaleY(-1.0f);
			}
		}
	}

	/**
	 * Shows a toast above a certain location
	 * @param resMessage resource Id of the String to be displayed
	 * @param length the time for which the message is displayed, Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */
	public final void showToast(int resMessage, int length) {
		// A custom toast view is used so the text can be rotated and positioned to match the
		// device orientation.
		Toast toast	= new Toast(this);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		if(inflater == null)
			return;

		@SuppressLint("InflateParams") final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ocr_toast, null);
		TextView textView = layout.findViewById(R.id.ocr_toast_textView);
		textView.setText(resMessage);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Capping the width at 90% of the shorter screen side keeps the text inside the screen in
		// either orientation.
		textView.setMaxWidth((int)(Math.min(metrics.widthPixels, metrics.heightPixels) * 0.90));
		// MeasureSpec 0 is UNSPECIFIED for both sides, giving the natural size before the minimum
		// sizes are set.
		textView.measure(0, 0); // required to get the correct measured height
		int height = textView.getMeasuredHeight();
		textView.setMinHeight(textView.getMeasuredWidth()); // Swapped, since the text may be rotated by 90 degrees
		textView.setMinWidth(height);

		int offsetX = (int)(4 * density);
		int offsetY = 0;
		// An unknown orientation of -1 is drawn as 0, which keeps the default top-start gravity
		// with a 4 dp horizontal offset.
		int orientation = this.viewModel.orientation != -1 ? this.viewModel.orientation : 0;
		int textRotation = orientation;
		int gravity = Gravity.TOP | Gravity.START;
		switch(orientation) {
			case 90:
				// At 90 degrees the view is shifted left by its unrotated height and anchored
				// top-end.
				offsetX = -height;
				offsetY = (int)(4 * density);
				gravity = Gravity.TOP | Gravity.END;
				break;
			case 180:
				offsetX = (int)(4 * density);
				offsetY = (int)(2 * density);
				gravity = Gravity.TOP | Gravity.END;
				// Flipped on both axes instead of rotated
				textView.setRotationX(180);
				textView.setRotationY(180);
				textView.setMinHeight(0);
				textRotation = 0;
				break;
			case 270:
				// At 270 degrees the toast stays top-start and only moves 4 dp down.
				offsetX = 0;
				offsetY = (int)(4 * density);
				break;
		}
		textView.setRotation(textRotation);

		toast.setView(layout);
		toast.setDuration(length);
		toast.setGravity(gravity, offsetX, offsetY);
		toast.show();
	}

	/**
	 * Changes to the camera selection mode
	 */
	public final void resetSelection(){
		// Clearing scanFinished and the shown bitmap and text blocks puts the screen back in
		// camera mode; setupCamera then rebinds the preview.
		viewModel.scanFinished = false;
		SelectionView selectionView = findViewById(R.id.ocr_selectionView);
		selectionView.setBitmap(null);
		selectionView.setTextBlocks(null, null, null);
		setupCamera();
	}

	public final void updateSwitchCameraButton() {
		// In camera mode the button is enabled only when at least two cameras report different
		// LENS_FACING values; in result mode it becomes the select-none action.
		boolean hasSwitchLenseFacing = false;
		ImageButton selAll = findViewById(R.id.ocr_btnAction1);
		if(viewModel.scanFinished) {
			selAll.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ocr_select_none));
			selAll.setEnabled(true);
		}
		else {
			selAll.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ocr_switch_camera));
			try {
				Integer current = null;
				CameraManager manager = (CameraManager)getSystemService(CAMERA_SERVICE);
				if(manager != null) {
					// Each camera is compared with the first one's facing. Example: back, back,
					// front turns true at the third id; a failure leaves the button disabled and
					// gray.
					for(String id : manager.getCameraIdList()) {
						if(current == null) {
							current = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
						}
						else if(!current.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING))) {
							hasSwitchLenseFacing = true;
							break;
						}
					}
				}
			}
			catch(Exception ex) {
				LOG.logWarning("Failed to retrieve info about cameras", ex);
			}
			selAll.setEnabled(hasSwitchLenseFacing);
			selAll.setColorFilter(hasSwitchLenseFacing ? Color.WHITE : Color.GRAY);
		}
	}

	@SuppressLint("RestrictedApi")
	public final void updateTorchButton(int orientation) {
		final ImageButton flash = findViewById(R.id.ocr_btnAction2);
		// In result mode, or when called with a negative orientation, the button turns into
		// select-all.
		if(!viewModel.scanFinished && orientation >= 0) {
			try {
				boolean cameraHasTorch = camera != null && camera.getCameraInfo().hasFlashUnit();

				if(!cameraHasTorch) {
					flash.setEnabled(false);
					flash.setColorFilter(Color.GRAY);
					flash.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ocr_flashlight_off));
				}
				else {
					flash.setEnabled(true);
					flash.setColorFilter(Color.WHITE);
					// The drawable is flashlight_off while torchOn is true and flashlight_on while
					// it is false.
					flash.setImageDrawable(AppCompatResources.getDrawable(this, viewModel.torchOn ? R.drawable.ocr_flashlight_off : R.drawable.ocr_flashlight_on));
				}

				// The torch is driven from viewModel.torchOn on every call, so after a rebind the
				// camera follows the saved setting.
				if(cameraHasTorch && !viewModel.torchOn) {
					camera.getCameraControl().enableTorch(false);
				}
				else if(cameraHasTorch) {
					camera.getCameraControl().enableTorch(true);
				}
			}
			catch(Exception ex) {
				LOG.logWarning("Could not check torch availability", ex);
				flash.setEnabled(false);
				flash.setColorFilter(Color.GRAY);
			}
		}
		else {
			flash.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ocr_select_all));
			flash.setEnabled(true);
		}
	}

	/**
	 * Updates the trigger button
	 */
	public final void updateTriggerButton() {
		final ImageButton btnTrigger = findViewById(R.id.ocr_btnTrigger);
		// Each call installs a new capture listener, replacing the previous one, and the icon
		// follows scanFinished.
		btnTrigger.setOnClickListener(new CaptureClickListener(this));
		btnTrigger.setImageDrawable(AppCompatResources.getDrawable(this, viewModel.scanFinished ? R.drawable.ocr_confirm : R.drawable.ocr_scanner));
	}

	/**
	 * Finishes the current activity and returns the result selected by the user
	 * If result is specified, returns the specified result
	 * @param result the result
	 */
	public final void finishWithResult(String result){
		// A non-null argument is returned as given; null means the text is built from the current
		// selection.
		if(result == null) {
			SelectionView selectionView = findViewById(R.id.ocr_selectionView);
			SelectionViewState selection = selectionView.getViewState();
			StringBuilder builder = new StringBuilder();
			if(selection == null) {
				SelectionView.logger.logDebug("Tried to get selected text while selectionViewState=null");
				result = null;
			}
			else {
				ArrayList<Text.Element> matchedWords = new ArrayList<>();

				// Sort the blocks by their position in the document
				ArrayList<Text.TextBlock> blocks = new ArrayList<>(selection.textBlocks);
				// Blocks and then lines are sorted with the ResultTopOrder and BlockTopOrder
				// comparators before the words are joined.
				Collections.sort(blocks, new ResultTopOrder());

				boolean first;
				OcrMatch selectedMatch;
				boolean appendedToResult;
				// handledMatches lets each match be emitted once, and matchedWords keeps the words
				// of an emitted match from also being added one by one.
				ArrayList<OcrMatch> handledMatches = new ArrayList<>();
				for(Text.TextBlock block : blocks) {
					List<Text.Line> lines = new ArrayList<>(block.getLines());
					Collections.sort(lines, new BlockTopOrder());

					// Join the lines using the configured line separator
					for(Text.Line line : lines) {
						first = true;
						appendedToResult = false;

						for(int i = 0; i < line.getElements().size(); i++) {
							Text.Element word = line.getElements().get(i);
							// Unselected words are skipped without touching first, so the first
							// emitted word on a line gets no leading space.
							if(!selection.selectedText.contains(word)) {
								continue;
							}

							selectedMatch = null;
							List<OcrMatch> blocksWithMatch = selection.matches;
							if(blocksWithMatch != null && word != null) {
								// Check if the word is part of a match
								for(int mi = 0; mi < blocksWithMatch.size(); mi++){
									OcrMatch match = blocksWithMatch.get(mi);

									if(match.words.contains(word) && !handledMatches.contains(match)){
										selectedMatch = match;
										mi = blocksWithMatch.size(); // Break loop
									}
								}
							}

							// Has it been established that the word is part of a selected match?
							if(selectedMatch != null && selection.selectedText.containsAll(selectedMatch.words)) {
								if(!first) {
									builder.append(" ");
								}

								builder.append(selectedMatch.text);
								// On the revisit the emitted match is skipped, so the same word is
								// either checked against another match or, now in matchedWords,
								// adds nothing. Example: a word in fully selected matches A and B
								// yields "A B".
								i--; // Revisit this word, it may belong to another match
								handledMatches.add(selectedMatch); // Don't repeat the match result
								matchedWords.addAll(selectedMatch.words); // Don't add the words again
								appendedToResult = true;
							}
							else if(!matchedWords.contains(word)) {
								if(!first) {
									builder.append(" ");
								}

								builder.append(word.getText());
								appendedToResult = true;
							}

							if(first) {
								first = false;
							}
						}
						// Lines that added nothing get no separator, so unselected lines leave no
						// blank lines.
						if(appendedToResult) {
							builder.append(selection.lineSeparator);
						}
					}
				}
				// This cuts the one trailing separator; with nothing selected the builder is empty
				// and max gives "", which leads to the toast below.
				result = builder.substring(0, Math.max(builder.length() - selection.lineSeparator.length(), 0));
			}
		}
		// Only a non-empty result finishes the activity with RESULT_OK, the text and the preview
		// image; otherwise a hint toast stays on screen.
		if(!TextUtils.isEmpty(result)) {
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", result);
			intent.putExtra("SCAN_RESULT_IMAGE", new ScanImage(this.viewModel.selectionViewState.preview));
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		else {
			showToast(R.string.mlkitocr_ocrscanneractivity_swipe_over_text, Toast.LENGTH_LONG);
		}
	}

	public static CameraSelector selectCameraForAttempt(OCRScannerActivity activity, int attempt) {
		CameraSelector selector = null;
		// Attempt 0 uses the saved lensFacing, 1 the front camera and 2 the back camera; any other
		// attempt returns null. The stored lensFacing later drives preview mirroring in
		// rotateButtons.
		switch(attempt) {
			case 0:
				selector = new CameraSelector.Builder().requireLensFacing(activity.viewModel.lensFacing).build();
				break;
			case 1:
				LOG.logVerbose("second try: front camera");
				selector = CameraSelector.DEFAULT_FRONT_CAMERA;
				activity.viewModel.lensFacing = CameraSelector.LENS_FACING_FRONT;
				break;
			case 2:
				LOG.logVerbose("third (and last) try: back camera");
				selector = CameraSelector.DEFAULT_BACK_CAMERA;
				activity.viewModel.lensFacing = CameraSelector.LENS_FACING_BACK;
				break;
		}
		return selector;
	}

}
