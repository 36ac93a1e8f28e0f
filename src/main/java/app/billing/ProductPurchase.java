package app.billing;

import org.json.JSONException;

/**
 * Purchase with an order number and a product type; ItemComparator sorts SKU entries by the order
 * number.
 */
public class ProductPurchase extends c.a.a.a.q
{
  //==================================================================================================================
  // construction/destruction

  public ProductPurchase(c.a.a.a.q bundle, int orderSerial) throws JSONException
  {
    super(bundle.a);

    order = orderSerial;
    acknowledged = false;

    // Types other than "inapp" and "subs" become INVALID instead of failing.
    switch (bundle.b()) {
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

  /**
   * Copy constructor; unlike the other constructor it carries acknowledged over.
   */
  public ProductPurchase(ProductPurchase input) throws JSONException
  {
    super(input.a);

    this.order = input.order;
    this.acknowledged = input.acknowledged;
    this.type = input.type;
  }


  //==================================================================================================================
  // members

  public int order;

  public boolean acknowledged;
  public ProductType type;
}
