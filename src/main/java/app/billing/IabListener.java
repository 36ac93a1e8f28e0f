/*
 * Receives billing events: onMessage gets text, and onAction gets an IabAction such as ERROR or
 * OWNED_ITEMS_LOADED.
 */
package app.billing;

public interface IabListener
{

  //==================================================================================================================
  // event-dispatching

  void onMessage(String message);


  //==================================================================================================================
  // Purchase handling

  void onAction(IabAction action);
}
