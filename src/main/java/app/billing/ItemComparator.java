/*
 * Orders purchase entries by item type, then orders SKU entries by their order serial.
 */
package app.billing;

import java.util.Comparator;

public class ItemComparator implements Comparator<PurchaseEntry>
{
  //==================================================================================================================
  // implementation

  @Override
  public int compare(PurchaseEntry o1, PurchaseEntry o2)
  {
    int cmp = 0;
    // Different types compare by ItemType declaration order, so SKU sorts before MOAS; two MOAS
    // entries compare equal.
    if (o1.type == o2.type)
    {
      switch (o1.type)
      {
      case MOAS:
        break;

      case SKU:
        cmp = Integer.compare(o1.purchase.order, o2.purchase.order);
        break;
      }
    }
    else
    {
      cmp = (o1.type.ordinal() < o2.type.ordinal()) ? -1 : 1;
    }

    return cmp;
  }
}
