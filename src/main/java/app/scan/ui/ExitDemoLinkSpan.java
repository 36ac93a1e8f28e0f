package app.scan.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.milerio.android.barcodekbd.activity.DemoJammerActivity;

/**
 * Link handler opening the in-app store and closing the demo screen.
 */
public class ExitDemoLinkSpan extends ClickableSpan {

  /** App associating the span */
  public final DemoJammerActivity activity;

  /**
   * Constructor
   *
   * @param activity
   */
  public ExitDemoLinkSpan(DemoJammerActivity activity) {
    this.activity = activity;
  }

  /**
   * @see android.text.style.ClickableSpan#onClick(android.view.View)
   *
   * @param widget
   */
  @Override
  public void onClick(View widget) {
    // The store opens before the demo screen closes.
    this.activity.openIabStore();
    this.activity.finish();
  }

}
