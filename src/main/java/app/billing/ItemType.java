/*
 * Kind of a PurchaseEntry; declaration order sets ItemComparator's sorting, SKU before MOAS.
 */
package app.billing;

public enum ItemType
{
  INVALID,
  SKU,
  MOAS;
}
