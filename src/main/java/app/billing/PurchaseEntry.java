/*
 * Wraps either a SKU purchase or a MOAS license state so both can be listed together and sorted by
 * ItemComparator.
 */
package app.billing;

public class PurchaseEntry
{
  //==================================================================================================================
  // construction/destruction

  public PurchaseEntry(ProductPurchase purchase)
  {
    // The type is fixed by the constructor; SKU entries keep state null and MOAS entries keep
    // purchase null.
    this.type = ItemType.SKU;

    this.purchase = purchase;
    this.state = null;
  }

  public PurchaseEntry(LicenseState state)
  {
    this.type = ItemType.MOAS;

    this.purchase = null;
    this.state = state;
  }


  //==================================================================================================================
  // members

  public ItemType type;

  public ProductPurchase purchase;
  public LicenseState state;
}
