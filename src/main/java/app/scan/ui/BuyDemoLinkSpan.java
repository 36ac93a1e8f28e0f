package app.scan.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.milerio.android.barcodekbd.activity.DemoJammerActivity;

/**
 * Buy demo link handling class.
 */
public class BuyDemoLinkSpan extends ClickableSpan {

  /** Owner of this click listener */
  public final DemoJammerActivity activity;

  /**
   * Save the parent activity
   *
   * @param activity
   */
  public BuyDemoLinkSpan(DemoJammerActivity activity) {
    this.activity = activity;
  }

  /**
   * @see android.text.style.ClickableSpan#onClick(android.view.View)
   *
   * @param widget
   */
  @Override
  public void onClick(View widget) {
    // The purchase screen opens first, then the demo screen closes.
    this.activity.openBulkPurchase();
    this.activity.finish();
  }

}
