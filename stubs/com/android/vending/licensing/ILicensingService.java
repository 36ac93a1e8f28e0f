// Stand-in for Google Play's licensing service interface (com.android.vending, the LVL host): only its
// name is used, as the action of the bind intent. No licensing service runs on this host.
package com.android.vending.licensing;

public interface ILicensingService {
}
