package app.rating;

import android.content.Context;

import app.support.AppRatingHelper;

/**
 * Helper class managing the app rating dialog, depending on the number of
 * scans.
 */
public class RatingState extends AppRatingHelper {
  /**
   * Number of scans counted for the app rating.
   */
  public int ratingScanCount;

  /**
   * Minimal number of scans before asking the user.
   */
  public int ratingThreshold;

  /**
   * @see AppRatingHelper
   *
   * @param context
   *          the application context
   * @param demo
   *          flag passed to the base helper
   */
  private RatingState(Context context, boolean demo) {
    super(context, demo);
  }

  /**
   * Reset the resetable value of the rating state.
   */
  @Override
  public void reset() {
    super.reset();
    // The scan count is reloaded from shared preferences after each reset, and is 0 when nothing
    // was saved.
    this.ratingScanCount = this.settings.preferences
        .getInt("APP_RATING_COUNT_SCANS", 0);

    // The dialog may only appear once at least 20 scans were counted.
    this.ratingThreshold = 20;
  }

  /**
   * @see app.support.AppRatingHelper#shouldShowDialog()
   *
   * @return true if enough scans were counted and the base helper agrees
   */
  @Override
  public boolean shouldShowDialog() {
    // Both conditions must hold, and the base check runs only after the threshold is met.
    return this.ratingScanCount >= this.ratingThreshold && super.shouldShowDialog();
  }

}
