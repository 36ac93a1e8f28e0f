/*
 * Wraps the Play billing client for the app. startSetup builds and connects the client, creates
 * the owned-items cache and binds the shared LicenseRecord to this environment. loadPurchases then
 * queries in-app and subscription purchases and hands them to an asynchronous verify task, or
 * broadcasts OWNED_ITEMS_LOADED locally when none were found. Acknowledge and consume requests are
 * remembered by purchase token so that a purchase is not requested twice. License validation
 * starts a LicenseActivationTask, and its outcome is stored on the billing session through
 * logLicenseSuccess or logLicenseFailure. Most public methods lock on this instance.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.iab.PurchaseCache;
import app.license.AppUtils;
import app.license.moas.ActivationStore;
import app.license.moas.LicenseXmlReader;
import app.license2.License;
import app.logging.LogManager;
import app.logging.Logger;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;
import com.milerio.android.vending.billing.TIabException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GoogleApiAvailabilityLight;


public abstract class IabEnvironment
{

  //==================================================================================================================
  // static

  public static IabEnvironment getInstance()
  {
    // Copied to a local so the null check and the return see the same reference.
    IabEnvironment result = ourInstance;
    Objects.requireNonNull(result, "Internal Error: No instance of IabEnvironment created.");
    return result;
  }


  //==================================================================================================================
  // members

  public static Logger logger = LogManager.getLogger("Acme IabEnvironment");


  /**
   * Assigned outside this class; getInstance throws NullPointerException until it is set.
   */
  public static IabEnvironment ourInstance;


  public Context context;

  public boolean playServicesAvailable;

  // variable members
  public BillingCallbacks listener;
  /**
   * Must be assigned before startSetup or disconnect, because both dereference it without a null
   * check.
   */
  public LicenseRecord licenseRecord;

  /**
   * Null until startSetup builds it and again after disconnect. isClientReady tests only this
   * reference, not whether the connection is live.
   */
  public BillingClient client;

  public PurchaseCache ownedItemsCache;

  // Set if a license is available
  public BillingSession licenseInfo;
  public BillingResult lastResult;

  public Map detailsMap;

  // Purchases, whose acknowledge or consume has been requested
  public Map<String, Purchase> acknowledgedPurchases;


  //==================================================================================================================
  // construction

  /**
   * constructor
   */
  public IabEnvironment(Context context)
  {
    // Only the application context is kept. validateLicense casts it to TApplication, so the app's
    // Application class must be one.
    this.context = context.getApplicationContext();
    // 0: ConnectionResult.SUCCESS
    this.playServicesAvailable = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0;

    // Create services
    client = null;
    // The same callbacks object is passed to the client builder, startConnection,
    // acknowledgePurchase and consumeAsync, so it receives purchase updates, connection events and
    // acknowledge and consume results.
    listener = new BillingCallbacks(this, null);

    ownedItemsCache = null;
    licenseRecord = null;

    // Data
    licenseInfo = null;
    lastResult = null;

    // Create data
    detailsMap = new HashMap<>();
    // Keyed by purchase token; see rememberPurchase.
    acknowledgedPurchases = new HashMap<>();
  }


  //==================================================================================================================
  public boolean hasLicense()
  {
    synchronized (this) {
      return licenseInfo != null;
    }
  }

  public boolean isClientReady()
  {
    synchronized (this) {
      return client != null;
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  public void startSetup()
  {
    synchronized (this) {
      // Both argument checks run only when the client has to be built; an existing client is
      // reused without them.
      if (!isClientReady()) {
        Context ctx = context;
        BillingCallbacks callbacks = listener;
        if (ctx == null)
          throw new IllegalArgumentException("Please provide a valid Context.");

        if (callbacks == null)
          throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");

        client = BillingClient.newBuilder(ctx).enablePendingPurchases().setListener(callbacks).build();
      }

      // After a SERVICE_DISCONNECTED restart, this reconnects the existing client instead of
      // building a new one.
      if (!client.isReady()) {
        client.startConnection(listener);
      }

      if (ownedItemsCache == null) {
        ownedItemsCache = new PurchaseCache();
      }

      // Possibly there's an older license record being bound to us, unbind
      if (licenseRecord.owner != null) {
        licenseRecord.owner = null;
      }

      // link logically.
      licenseRecord.owner = this;
      // Binding after the cache exists lets the record take this environment's owned-items cache
      // for later validation.
      licenseRecord.bindEnvironment(this);
    }
  }

  public void loadPurchases() throws TIabException
  {
    synchronized (this) {
      // A query failure is held instead of thrown at once, so validateLicense still runs; the
      // exception is rethrown afterwards.
      TIabException failure = null;
      try {
        queryOwnedItems();
      }
      catch (TIabException e) {
        failure = e;
      }

      validateLicense();

      if (failure != null)
        throw failure;
    }
  }


  //------------------------------------------------------------------------------------------------------------------
  public void acknowledge(Purchase purchase)
  {
    synchronized (this) {
      // A purchase the store already reports as acknowledged, or one already requested here, is
      // skipped, so repeated calls send one request.
      if (isClientReady() && !isAcknowledged(purchase)) {
        String token = purchase.getPurchaseToken();
        if (token == null)
          throw new IllegalArgumentException("Purchase token must be set");

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        client.acknowledgePurchase(params, listener);
        rememberPurchase(purchase);
      }
    }
  }

  public void consume(Purchase purchase)
  {
    synchronized (this) {
      // Consume uses the same acknowledged test, so a purchase the store already acknowledged is
      // not consumed here.
      if (isClientReady() && !isAcknowledged(purchase)) {
        String token = purchase.getPurchaseToken();
        if (token == null)
          throw new IllegalArgumentException("Purchase token must be set");

        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        client.consumeAsync(params, listener);
        rememberPurchase(purchase);
      }
    }
  }

  public void rememberPurchase(Purchase purchase)
  {
    synchronized (this) {
      // The first purchase stored for a token is kept; later ones with the same token are ignored.
      if (!acknowledgedPurchases.containsKey(purchase.getPurchaseToken()))
        acknowledgedPurchases.put(purchase.getPurchaseToken(), purchase);
    }
  }

  public boolean isAcknowledged(Purchase purchase)
  {
    synchronized (this) {
      // Gives false only when the store reports the purchase unacknowledged and its token was
      // never remembered here. For example, store false with a remembered token gives true.
      boolean acknowledged = true;

      // Neither acknowledged by the store nor requested by us
      if (!purchase.isAcknowledged() && !acknowledgedPurchases.containsKey(purchase.getPurchaseToken()))
        acknowledged = false;

      return acknowledged;
    }
  }


  //------------------------------------------------------------------------------------------------------------------
  // internal implementation methods

  public void queryOwnedItems() throws TIabException
  {
    // Not synchronized itself; loadPurchases calls it while holding this instance's lock.
    PurchaseType processMode = PurchaseType.LOAD_PURCHASES;

    Set purchaseList = new HashSet<>();

    boolean restartSetup = true;
    TIabException failure;

    // Both the client reference and a live connection are required. Otherwise the query fails with
    // the setup-not-done message and setup is not restarted.
    if (isClientReady() && client.isReady()) {
      Purchase.PurchasesResult itemsResult = client.queryPurchases(BillingClient.SkuType.INAPP);

      // Subscriptions are queried only when the in-app query succeeded. On any other code, the
      // in-app result itself goes through the response handling below.
      if (itemsResult.getResponseCode() == 0) {
        // Check whether subscriptions are supported
        boolean subscriptionsSupported;
        if (isClientReady()) {
          subscriptionsSupported = AppUtils.isSuccess(client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
        }
        else {
          subscriptionsSupported = false;
        }

        if (subscriptionsSupported) {
          // In-app purchases are saved before itemsResult is replaced by the subscription query,
          // whose code then decides the outcome. For example, two in-app purchases with a failed
          // subscription query are still passed on, and the exception is thrown afterwards.
          purchaseList.addAll(new HashSet<>(itemsResult.getPurchasesList()));
          itemsResult = client.queryPurchases(BillingClient.SkuType.SUBS);
        }
      }

      BillingResult result = itemsResult.getBillingResult();
      int responseCode = result.getResponseCode();
      failure = null;

      // -1: SERVICE_DISCONNECTED, the setup is restarted
      if (responseCode != -1) {
        restartSetup = false;

        if (responseCode == 0 || responseCode == 7) {
          // OK or ITEM_ALREADY_OWNED
          purchaseList.addAll(new HashSet<>(itemsResult.getPurchasesList()));
        }
        else if (responseCode != 1) {
          // Any error but USER_CANCELED
          logger.logNotice("Failed to query owned items: %d, %s", responseCode, result.getDebugMessage());
          failure = new TIabException(context.getString(R.string.commons_billing_iab_error_start_query_owned_item));
        }
      }
    }
    else {
      failure = new TIabException(context.getString(R.string.commons_billing_iab_error_setup_not_done));
      restartSetup = false;
    }

    // A disconnect restarts setup without processing or notifying anyone. Otherwise the collected
    // purchases go to the verify task, or listeners receive OWNED_ITEMS_LOADED when none were
    // found. Any failure is thrown only after this step, so listeners are notified even on error.
    if (restartSetup) {
      startSetup();
    }
    else if (!purchaseList.isEmpty()) {
      processPurchases(processMode, purchaseList);
    }
    else {
      notifyResult(processMode);
    }

    if (failure != null)
      throw failure;
  }

  /**
   * The state is dropped when no billing session exists, since it is stored on licenseInfo.
   */
  public final void setLicenseState(LicenseState state) {
    synchronized (this) {
      if (hasLicense()) {
        licenseInfo.purchase = state;
      }
    }
  }

  public final void logLicenseFailure(License data, ActivationState activation, BillingResult result)
  {
    // The constructor leaves status unset, so it is computed before the state is stored.
    LicenseState failLicense = new LicenseState(data, activation, result.getDebugMessage());
    failLicense.status = failLicense.computeStatus();
    setLicenseState(failLicense);

    logger.logDebug("LIC: Failed - License Data:\n%s", data);
    logger.logDebug("LIC: Failed - Activation State:\n%s", activation.connection);
    logger.logDebug("LIC: Failed - Activation Code:\n%s", activation.activationCode);
    logger.logDebug("LIC: Failed - Result:\n%s",
            String.format(Locale.ROOT, "Response: %d \n", Integer.valueOf(result.getResponseCode()))
            + String.format("Message: '%s' \n", result.getDebugMessage()));
  }

  public final void logLicenseSuccess(License data, ActivationState activation, BillingResult result)
  {
    LicenseState license = new LicenseState(data, activation, result.getDebugMessage());
    license.status = license.computeStatus();
    setLicenseState(license);

    // Only NearlyExpired raises a toast; every other status is only stored and logged.
    switch (license.status) {
    case NearlyExpired:
      Toast.makeText(context, R.string.commons_billing_iab_nearlyexpired_moas_license, Toast.LENGTH_LONG).show();
      break;
    }

    logger.logDebug("LIC: Success - License Data:\n%s", data);
    logger.logDebug("LIC: Success - Activation State:\n%s", activation.connection);
    logger.logDebug("LIC: Success - Activation Code:\n%s", activation.activationCode);
    logger.logDebug("LIC: Success - Result:\n%s",
            String.format(Locale.ROOT, "Response: %d \n", Integer.valueOf(result.getResponseCode()))
            + String.format("Message: '%s' \n", result.getDebugMessage()));
  }

  public void processPurchases(PurchaseType processMode, Set purchaseList)
  {
    // Verification runs as an AsyncTask and reports to the shared callbacks; this method returns
    // immediately.
    PurchaseVerifyTask task = new PurchaseVerifyTask(context);
    BillingCallbacks callbacks = listener;
    task.bundle = new PurchaseBundle(processMode, this, purchaseList, null);

    task.listener = callbacks;
    task.execute(new Void[0]);
  }

  public void notifyResult(PurchaseType processMode)
  {
    // Rebinding refreshes the record's cache from its current owner; with no owner, the earlier
    // cache stays.
    if (licenseRecord != null) {
      licenseRecord.bindEnvironment(licenseRecord.owner);
    }

    Context ctx = context;
    Intent intent;

    // Only PURCHASES_UPDATED and LOAD_PURCHASES are broadcast; any other mode throws
    // IllegalStateException.
    switch (processMode) {
    case PURCHASES_UPDATED:
      intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.PURCHASES_UPDATED.name()));
      LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
      break;

    case LOAD_PURCHASES:
      intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.OWNED_ITEMS_LOADED.name()));
      LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
      break;

    default:
      throw new IllegalStateException(String.format("Iternal error: Invalid process mode: %s", processMode));
    }
  }

  public void handleOwnedItemsResult(BillingResult result, List purchases)
  {
    synchronized (this) {
      int responseCode = result.getResponseCode();
      // Results that arrive after disconnect are ignored.
      if (!isClientReady())
        return;

      try {
        responseCode = result.getResponseCode();
        switch (responseCode) {
        // An OK result with a null purchase list does nothing.
        case 0: // OK
          if (purchases != null)
            processPurchases(PurchaseType.PURCHASES_UPDATED, new HashSet<>(purchases));
          break;

        case -1: // SERVICE_DISCONNECTED
          startSetup();
          break;

        case 1: // USER_CANCELED
          break;

        case 7: // ITEM_ALREADY_OWNED
          // Re-queries all owned items. Java monitors are reentrant, so the nested synchronized
          // blocks on this instance do not deadlock.
          loadPurchases();
          break;

        default:
          // The localized format string receives the debug message as its only argument.
          broadcastError(String.format(Locale.getDefault(), context.getString(R.string.commons_billing_iab_error_query_owned_item), result.getDebugMessage()));
        }
      }
      catch (TIabException e) {
        // A failed re-query is broadcast as an error instead of propagating to the billing
        // callback.
        broadcastError(e.getMessage());
      }
    }
  }

  public void validateLicense() {
    TApplication context = (TApplication) this.context;

    // Validation needs a billing session, a non-empty fallback device id and manual license
    // activity. If any of these is missing, validation is skipped without notice.
    boolean doValidate = hasLicense();
    if (doValidate && TextUtils.isEmpty(context.getFallbackDeviceId())) {
      doValidate = false;
    }
    doValidate = doValidate && context.hasManualLicenseActivity();

    if (doValidate) {
      BillingSession session = licenseInfo;
      // The inventory and activation store are passed only when the session flags them as
      // connected or set up; otherwise the task receives null.
      LicenseXmlReader license = session.connected ? session.inventory : null;
      ActivationStore activation = session.setupDone ? session.details : null;
      LicenseActivationTask task = new LicenseActivationTask(session.context, license, activation);
      BillingCallbacks listener = this.listener;

      synchronized (LicenseActivationTask.lock) {
        // The status and cache checks run under the task's class-wide lock, and cache is set
        // before execute, so this task object is started at most once.
        if (task.getStatus() != AsyncTask.Status.RUNNING && task.cache == null) {
          task.request = new ActivationRequest(ActivationMode.Auto, null, null);

          task.cache = listener;
          task.execute(new Void[0]);
        }
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // broadcasting

  public void broadcastError(String msg)
  {
    // Receivers read the message from the IAB_RESULTMSG extra.
    Intent intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.ERROR.name()));
    intent.putExtra(TIabBroadcastReceiver.IAB_RESULTMSG, msg);

    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public void disconnect()
  {
    synchronized (this) {
      // Possibly license information is still bound to us, unbind it
      licenseRecord.owner = null;

      // Ending and clearing the client makes isClientReady false, so a later startSetup builds a
      // fresh client.
      if (isClientReady()) {
        client.endConnection();
        client = null;
      }

      // Dropping the cache makes startSetup create a new one; the LicenseRecord keeps its own
      // reference until it is rebound.
      if (ownedItemsCache != null) {
        ownedItemsCache = null;
      }
    }
  }

  public abstract List getSkuList();

  public abstract List getSubscriptionList();

  /**
   * Locked read used by LicenseRecord.bindEnvironment to fetch the cache.
   */
  public PurchaseCache getOwnedItemsCache() {
    synchronized (this) {
      return ownedItemsCache;
    }
  }
}
