package app.scan.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.milerio.android.barcodekbd.activity.DemoJammerActivity;

/**
 * Help link handling class
 */
public class HelpDemoLinkSpan extends ClickableSpan {

  /** App associating the span */
  public final DemoJammerActivity activity;

  /**
   * Constructor
   *
   * @param activity
   */
  public HelpDemoLinkSpan(DemoJammerActivity activity) {
    this.activity = activity;
  }

  /**
   * @see android.text.style.ClickableSpan#onClick(android.view.View)
   *
   * @param widget
   */
  @Override
  public void onClick(View widget) {
    // The market opens first, then the demo screen closes.
    this.activity.openMarketForDemo();
    this.activity.finish();
  }

}
