/*
 * Renders a bitmap preview letterboxed and optionally rotated inside the view, outlines each ML
 * Kit text element on it, and lets the user drag a rectangle to add, remove or toggle elements in
 * a selection. Bitmap, text blocks, rotation, zoom and selection live in a SelectionViewState held
 * only weakly, so every entry point does nothing while that reference is empty. setBitmap derives
 * the zoom and letterbox rectangle that onDraw and onTouch both use to map element boxes into
 * canvas space. During a gesture onTouch calls buildHitbox to get the rectangle and drag mode,
 * collects the elements it overlaps for onDraw to preview, and commits them to the selection on
 * release.
 */
package com.milerio.android.mlkitocrscanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.logging.LogManager;
import app.logging.Logger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.text.Text;
import ocr.scanner.SelectionViewState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own touches. The state must be attached through viewStateRef, and setBitmap
 * called with a non-null bitmap, before touches can select anything.
 */
public class SelectionView extends View implements View.OnTouchListener {
    public static final Logger logger = LogManager.getLogger("mkocrs:ScannerActivity");
    /**
     * One millimetre in pixels. A drag shorter than twice this counts as a tap: on a screen with
     * xdpi 420 that is about 16.5 px, so about 33 px.
     */
    public final float handleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0F, this.getResources().getDisplayMetrics());
    public Paint selectedBlockPaint;
    public Paint blockPaint;
    public Paint backgroundPaint;
    public Paint selectionPaint;
    public Paint removePaint;
    /**
     * Weak, so this view does not keep the state alive. Each method re-reads it and returns early
     * once it is cleared.
     */
    public WeakReference<SelectionViewState> viewStateRef;
    /**
     * The current drag rectangle in unrotated canvas coordinates, or null when no drag is shown.
     * buildHitbox sets it and release clears it.
     */
    public android.graphics.Rect selectionRect;
    /**
     * The elements overlapped by selectionRect, rebuilt on each down and move. onDraw uses it to
     * preview the result, and release applies it to the selection.
     */
    public List<Text.Element> hitElements = new ArrayList();
    /**
     * Raw view coordinates of the last down event. It is mapped to canvas space again on every
     * buildHitbox call.
     */
    public Point touchStart;
    // 0 = add to selection, 1 = remove from selection, 2 = toggle (short tap)
    public int dragMode = 0;

    /**
     * The paints are magenta for selected elements, yellow for the others, a black outline for add
     * or toggle drags and a red one for remove drags.
     */
    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedBlockPaint = new Paint();
        this.selectedBlockPaint.setColor(Color.MAGENTA);
        this.selectedBlockPaint.setStyle(Paint.Style.STROKE);
        this.selectedBlockPaint.setStrokeWidth(3.0F);
        this.blockPaint = new Paint();
        this.blockPaint.setColor(Color.YELLOW);
        this.blockPaint.setStyle(Paint.Style.STROKE);
        this.blockPaint.setStrokeWidth(2.0F);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(Color.BLACK);
        this.selectionPaint = new Paint();
        this.selectionPaint.setColor(Color.BLACK);
        this.selectionPaint.setStyle(Paint.Style.STROKE);
        this.selectionPaint.setStrokeWidth(4.0F);
        this.removePaint = new Paint();
        this.removePaint.setColor(Color.RED);
        this.removePaint.setStyle(Paint.Style.STROKE);
        this.removePaint.setStrokeWidth(4.0F);
        // Starts empty, so getViewState returns null rather than throwing until the field is given
        // a real state.
        this.viewStateRef = new WeakReference(null);
        this.setOnTouchListener(this);
    }

    /**
     * Fits the bitmap inside the view, keeping its aspect ratio. Example: a view of 1080x1920 at
     * rotation 0 and a bitmap of 2160x2880 give widthZoom 2.0 and heightZoom 1.5. Zoom becomes
     * 2.0, the scaled height is 1440, border = round(960 - 720) = 240, and lastBounds =
     * (0,240,1080,1680).
     */
    public void setBitmap(Bitmap bitmap) {
        SelectionViewState state = this.getViewState();
        if (state == null) {
            logger.logDebug("Tried to set coreBitmap while selectionViewState=null");

        } else {
            state.preview = bitmap;
            // A null bitmap only clears preview. Bounds and zoom keep their old values, and onDraw
            // then paints the background alone.
            if (bitmap != null) {
                state.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                int width = this.getWidth();
                int height = this.getHeight();
                // For quarter turns the bitmap is fitted to the swapped frame, because onDraw
                // rotates the canvas before drawing.
                if (state.rotation == 90 || state.rotation == 270) {
                    width = this.getHeight();
                    height = this.getWidth();
                }

                float widthZoom = (float) bitmap.getWidth() / (float) width;
                float heightZoom = (float) bitmap.getHeight() / (float) height;
                int border;
                // The larger ratio makes the whole bitmap fit. The other axis gets an equal border
                // on each side.
                if (widthZoom > heightZoom) {
                    state.zoom = widthZoom;
                    border = Math.round((float) height * 0.5F - (float) bitmap.getHeight() * 0.5F / widthZoom);
                    state.lastBounds = new Rect(0, border, width, height - border);
                } else {
                    state.zoom = heightZoom;
                    border = Math.round((float) width * 0.5F - (float) bitmap.getWidth() * 0.5F / heightZoom);
                    state.lastBounds = new Rect(border, 0, width - border, height);
                }

                this.invalidate();
            }
        }
    }

    /**
     * Lists are stored by reference. A null items argument installs a new empty list. A null
     * selectedText or matches empties the existing list in place, so holders of that list
     * see it empty.
     */
    public void setTextBlocks(List items, List selectedText, List matches) {
        SelectionViewState state = this.getViewState();
        if (state == null) {
            logger.logDebug("Tried to set textBlocks while selectionViewState=null");

        } else {
            if (items == null) {
                state.textBlocks = new ArrayList();
            } else {
                state.textBlocks = items;
            }

            if (selectedText != null) {
                state.selectedText = selectedText;
            } else {
                // Clearing in place relies on the state already holding a non-null list.
                state.selectedText.clear();
            }

            if (matches != null) {
                state.matches = matches;
            } else {
                state.matches.clear();
            }

            this.invalidate();
        }
    }

    // Maps a touch position to the coordinates of the unrotated canvas.
    public final Point getCanvasCoordinates(float touchX, float touchY) {
        Point result = null;
        SelectionViewState state = this.getViewState();
        if (state == null) {
            logger.logDebug("getCanvasCoordinates() while selectionViewState=null");

            return result;
        } else {
            float x = touchX;
            float y = touchY;
            switch (state.rotation) {
                case 0:
                    break;
                case 90:
                    y = (float) this.getWidth() - touchX;
                    x = touchY;
                    break;
                case 180:
                    y = (float) this.getHeight() - touchY;
                    x = (float) this.getWidth() - touchX;
                    break;
                case 270:
                    x = (float) this.getHeight() - touchY;
                    y = touchX;
                    break;
                default:
                    return result;
            }

            result = new Point((int) x, (int) y);
            return result;
        }
    }

    public SelectionViewState getViewState() {
        return this.viewStateRef.get();
    }

    @Override
    @SuppressLint("CanvasSize")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Filled before any transform, so the letterbox borders around the bitmap show black.
        canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), this.backgroundPaint);
        SelectionViewState state = this.getViewState();
        if (state != null && state.preview != null) {
            // restoreToCount below undoes every transform in the switch.
            int saveCount = canvas.save();
            switch (state.rotation) {
                case 0:
                default:
                    break;
                case 90:
                    // Rotation about the origin, then a shift by the view width, brings the
                    // content back on screen. This is the inverse of the 90 case in
                    // getCanvasCoordinates.
                    canvas.rotate(90.0F, 0.0F, 0.0F);
                    canvas.translate(0.0F, (float) (-canvas.getWidth()));
                    break;
                case 180:
                    canvas.rotate(180.0F, (float) canvas.getWidth() / 2.0F, (float) canvas.getHeight() / 2.0F);
                    break;
                case 270:
                    // Applies the 90-degree transform, then mirrors through the centre of the
                    // rotated frame, which adds another half turn for 270 in total.
                    canvas.rotate(90.0F, 0.0F, 0.0F);
                    canvas.translate(0.0F, (float) (-canvas.getWidth()));
                    canvas.scale(-1.0F, -1.0F, (float) canvas.getHeight() / 2.0F, (float) canvas.getWidth() / 2.0F);
            }

            try {
                // Scales the whole bitmap into the letterbox rectangle computed by setBitmap.
                canvas.drawBitmap(state.preview, state.bounds, state.lastBounds, null);
                Iterator itTextBlock = state.textBlocks.iterator();

                while (itTextBlock.hasNext()) {
                    Text.TextBlock textBlockWrapper = (Text.TextBlock) itTextBlock.next();
                    Iterator it = textBlockWrapper.getLines().iterator();

                    while (it.hasNext()) {
                        Text.Line line = (Text.Line) it.next();
                        Iterator itTextItem = line.getElements().iterator();

                        while (itTextItem.hasNext()) {
                            Text.Element item = (Text.Element) itTextItem.next();
                            Rect itemBounds;
                            int itemLeft;
                            int itemRight;
                            int itemTop;
                            int itemBottom;
                            // An element with no box is treated as a zero-size box at bitmap
                            // origin, so it lands at the letterbox corner.
                            if (item.getBoundingBox() == null) {
                                itemLeft = 0;
                                itemRight = 0;
                                itemTop = 0;
                                itemBottom = 0;
                            } else {
                                itemBounds = item.getBoundingBox();
                                itemLeft = itemBounds.left;
                                itemRight = itemBounds.right;
                                itemTop = itemBounds.top;
                                itemBottom = itemBounds.bottom;
                            }

                            // Bitmap pixels are divided by zoom and offset by the letterbox. With
                            // zoom 2 and lastBounds (0,240,...), an element at left 400 and top
                            // 100 is drawn at x 200 and y 290.
                            float left = state.lastBounds.left + (float) itemLeft / state.zoom;
                            float right = state.lastBounds.left + (float) itemRight / state.zoom;
                            // Only the right edge is clamped to the letterbox. The left, top and
                            // bottom edges are not.
                            float clampedRight = state.lastBounds.right <= right ? (float) state.lastBounds.right : right;
                            boolean blockSelected = state.selectedText.contains(item);
                            boolean hit = this.hitElements.contains(item);
                            boolean isRemove = this.dragMode == 1;
                            boolean selected;
                            // An element is drawn selected if it is already selected and not hit
                            // by a remove drag, or if it is hit by an add or toggle drag. In
                            // toggle mode, a hit element is drawn selected whatever its current
                            // state.
                            if ((!blockSelected || (hit && isRemove)) && (!hit || isRemove)) {
                                selected = false;
                            } else {
                                selected = true;
                            }

                            canvas.drawRect(left, (float) state.lastBounds.top + (float) itemTop / state.zoom, clampedRight, (float) state.lastBounds.top + (float) itemBottom / state.zoom, selected ? this.selectedBlockPaint : this.blockPaint);
                        }
                    }
                }

                if (this.selectionRect != null) {
                    // selectionRect is already in canvas coordinates, so it is drawn under the
                    // same rotation as the elements.
                    canvas.drawRect(this.selectionRect, this.dragMode == 1 ? this.removePaint : this.selectionPaint);
                }
            } catch (RuntimeException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SelectionViewState state = this.getViewState();
        if (state == null) {
            logger.logDebug("onTouch() while selectionViewState=null");

            return false;
        } else {
            // Only a down sets touchStart, which the rectangle is built from.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.touchStart = new Point((int) x, (int) y);
                }

                // Also sets dragMode for this gesture. A null result means the rotation could not
                // be mapped, and the event is then not consumed.
                Rect r = this.buildHitbox(x, y);
                if (r == null) {
                    return false;
                }

                // Rebuilt from scratch, so an element that leaves the rectangle on a later move
                // drops out.
                this.hitElements.clear();
                Iterator itTextBlock = state.textBlocks.iterator();

                while(itTextBlock.hasNext()) {
                    Text.TextBlock textBlockWrapper = (Text.TextBlock) itTextBlock.next();
                    Iterator itLine = textBlockWrapper.getLines().iterator();

                    while(itLine.hasNext()) {
                        Text.Line line = (Text.Line) itLine.next();
						Iterator ti = line.getElements().iterator();
                        while(ti.hasNext()) {
                            Text.Element textItem = (Text.Element)ti.next();
                            android.graphics.Rect itemBounds;
                            int itemLeft;
                            int itemRight;
                            int itemTop;
                            int itemBottom;
                            if (textItem.getBoundingBox() == null) {
                                itemLeft = 0;
                                itemRight = 0;
                                itemTop = 0;
                                itemBottom = 0;
                            } else {
                                itemBounds = textItem.getBoundingBox();
                                itemLeft = itemBounds.left;
                                itemRight = itemBounds.right;
                                itemTop = itemBounds.top;
                                itemBottom = itemBounds.bottom;
                            }

                            // The same mapping as onDraw, rounded to whole pixels and without the
                            // right-edge clamp.
                            int left = Math.round(state.lastBounds.left + itemLeft / state.zoom);
                            int top = Math.round(state.lastBounds.top + itemTop / state.zoom);
                            int right = Math.round(state.lastBounds.left + itemRight / state.zoom);
                            int bottom = Math.round(state.lastBounds.top + itemBottom / state.zoom);
                            // An inclusive overlap test, so an element whose box only touches the
                            // rectangle's edge counts as hit.
                            if (this.selectionRect.left <= right && this.selectionRect.right >= left && this.selectionRect.top <= bottom && this.selectionRect.bottom >= top) {
                                this.hitElements.add(textItem);
                            }
                        }
                    }
                }

                this.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Applies the hits from the last down or move. The up position itself is not
                // hit-tested. Mode 0 adds each hit not yet present, so there are no duplicates.
                // Mode 1 removes each hit, and mode 2 flips each hit's membership.
                Iterator itHit = this.hitElements.iterator();

                while(itHit.hasNext()) {
                    Text.Element hitItem = (Text.Element)itHit.next();
                    if ((this.dragMode == 0) && (!state.selectedText.contains(hitItem))) {
                        state.selectedText.add(hitItem);
                    } else if (this.dragMode == 1) {
                        state.selectedText.remove(hitItem);
                    } else if (this.dragMode == 2 && !state.selectedText.contains(hitItem)) {
                        state.selectedText.add(hitItem);
                    } else if (this.dragMode == 2) {
                        state.selectedText.remove(hitItem);
                    }
                }

                this.hitElements.clear();
                this.invalidate();
                // With the rectangle gone, the next frame shows only the committed selection.
                this.selectionRect = null;
                return true;
            } else {
                // Other actions, such as cancel, leave hitElements and selectionRect as they are.
                return false;
            }
        }
    }

    /**
     * Builds the normalized rectangle from touchStart to (x, y) in canvas space, stores it in
     * selectionRect and classifies the gesture. A drag up and to the left removes, a drag in any
     * other direction adds, and a drag shorter than two handle radii toggles.
     */
    private Rect buildHitbox(float x, float y) {
        Rect result = null;
        if (this.getViewState() == null) {
            logger.logDebug("buildHitbox() while selectionViewState=null");

            this.selectionRect = result;
            return result;
        } else {
            Point start = this.getCanvasCoordinates((float)this.touchStart.x, (float)this.touchStart.y);
            Point end = this.getCanvasCoordinates(x, y);
            // Only a drag that goes left and up clears this flag. A drag left and down stays
            // ascending.
            boolean ascDiag = true;
            if (start != null && end != null) {
                if (start.x > end.x) {
                    if (start.y > end.y) {
                        ascDiag = false;
                    } else {
                        ascDiag = true;
                    }
                }

                // The Euclidean length in canvas pixels. For example, a drag from (0,0) to (30,40)
                // is 50 px long, above the roughly 33 px tap threshold at xdpi 420.
                double length = Math.sqrt(Math.pow((double)(end.x - start.x), (double)2.0F) + Math.pow((double)(end.y - start.y), (double)2.0F));
                if (length < (double)(this.handleRadius * 2.0F)) {
                    this.dragMode = 2;
                } else {
                    if (ascDiag) {
                        this.dragMode = 0;
                    } else {
                        this.dragMode = 1;
                    }
                }

                // Swaps coordinates so that left <= right and top <= bottom. The Points are fresh
                // objects from getCanvasCoordinates, so touchStart is untouched.
                if (start.x > end.x) {
                    int minX = end.x;
                    end.x = start.x;
                    start.x = minX;
                }

                if (start.y > end.y) {
                    int minY = end.y;
                    end.y = start.y;
                    start.y = minY;
                }

                result = new Rect(start.x, start.y, end.x, end.y);
            } else {
                logger.logDebug("getCanvasCoordinates returned null");
            }

            // Also stored when null, so a failed mapping hides any earlier rectangle.
            this.selectionRect = result;
            return result;
        }
    }
}
