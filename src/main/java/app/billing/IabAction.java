/*
 * Events broadcast by IabEnvironment; their names build local intent actions.
 */
package app.billing;

public enum IabAction
{
  ERROR,

  DETAILS_LOADED,
  OWNED_ITEMS_LOADED,
  PURCHASES_UPDATED,
  PURCHASE_CONSUMED,
  PURCHASE_ACKNOWLEDGED,

  MOAS_ACTIVATION_CODE_READ,
  MOAS_LICENSE_READ,
}
