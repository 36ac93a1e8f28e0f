/*
 * Extends SkuDetails with an order serial, acknowledged and owned flags and a product type;
 * ItemComparator sorts SKU entries by the serial.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

public class ProductPurchase extends SkuDetails
{
  //==================================================================================================================
  // construction/destruction

  public ProductPurchase(SkuDetails bundle, int orderSerial) throws JSONException
  {
    // Rebuilds the details from the original JSON, so a JSONException from parsing propagates to
    // the caller.
    super(bundle.getOriginalJson());

    order = orderSerial;
    acknowledged = false;

    // The strings match BillingClient.SkuType INAPP and SUBS; any other type becomes INVALID.
    switch (bundle.getType()) {
      case "inapp":
        this.type = ProductType.INAPP;
        break;

      case "subs":
        this.type = ProductType.SUBSCRIPTION;
        break;

      default:
        this.type = ProductType.INVALID;
        break;
    }
  }

  public ProductPurchase(ProductPurchase input) throws JSONException
  {
    // The copy reparses the JSON and copies all four added fields, including owned, which the
    // other constructor leaves false.
    super(input.getOriginalJson());

    this.order = input.order;
    this.acknowledged = input.acknowledged;
    this.owned = input.owned;
    this.type = input.type;
  }


  //==================================================================================================================
  // members

  public int order;

  public boolean acknowledged;
  // set when the store reports a purchase of this product
  public boolean owned;
  public ProductType type;
}
