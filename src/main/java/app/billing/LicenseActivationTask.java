package app.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.identity.AppConfig;
import app.license.AppUtils;
import app.license.moas.ActivationMode;
import app.license.moas.ActivationStore;
import app.license.moas.ErrorResponse;
import app.license.moas.LicenseVerifier;
import app.license.moas.LicenseXmlReader;
import app.license.moas.MoasClient;
import app.license.moas.MoasResponse;
import app.license.moas.QueryParams;
import app.license.moas.SuccessResponse;
import app.license.validation.LicenseInfo;
import app.license.validation.LicenseState;
import app.logging.Logger;
import app.preference.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.commons.xml.XMLFileException;
import com.milerio.license.moas.MOASException;

import java.io.IOException;

/**
 * Loads the stored MOAS license data, imports the license and activation files, queries the MOAS
 * server if needed and validates the result. When the task is finished, the loaded data is
 * returned as a {@link LicenseHolder} object and reported to the {@link MoasEnvironment}.
 * <p/>
 * <b>Errors</b><br/>
 * If a {@link MOASException} occurs, its message is kept in the {@link #state}. The loaded data
 * is saved to the preferences in any case.
 */
public class LicenseActivationTask extends AsyncTask<Void, Void, LicenseHolder> {
    public static Object lock = new Object();

    @NonNull public final String serverUrl;
    @NonNull public LicenseVerifier validator;
    public static Logger logger = IabEnvironment.logger;

    @Nullable public LicenseLoader state;

    @Nullable public MoasClient moasClient;
    @Nullable public ActivationRequest request;
    @Nullable public ActivationStore activationFile;
    @Nullable public LicenseXmlReader licenseFile;
    @Nullable public BillingCallbacks cache;
    @Nullable public Context context;

    /**
     * Constructor.
     *
     * @param context Application context.
     * @param licenseFile License file.
     * @param activationFile Activation file.
     */
    public LicenseActivationTask(
        @NonNull Context context,
        @Nullable LicenseXmlReader licenseFile,
        @Nullable ActivationStore activationFile) {

        // The application context is kept instead of the caller's context. It must be a
        // TApplication, because it is cast below and in requestRemote.
        this.context = context.getApplicationContext();
        this.licenseFile = licenseFile;
        this.activationFile = activationFile;
        this.moasClient = null;
        this.validator = new LicenseVerifier((TApplication) this.context, logger);

        this.request = null;
        this.state = null;
        this.cache = null;
        // The server URL is read once here and used for every request made by this task.
        this.serverUrl = this.context.getString(R.string.commons_MOAS_server_url);
    }

    /**
     * Marks the cached data as initialized and writes it to the preferences.
     */
    private void saveState() {
        PurchaseStore cache = this.state.cache;
        cache.initialized = true;
        cache.timestamp = System.currentTimeMillis();

        PreferenceStore store = cache.store;
        if (store != null) {
            // Clearing first removes keys whose values are now null, empty or negative, because
            // those are skipped below and would otherwise keep their old values.
            store.getEditor().clear();
            store.commit();
            store.getEditor().putBoolean("init", cache.initialized);
            store.commit();
            if (!TextUtils.isEmpty(cache.productId)) {
                store.putObject("si", cache.productId);
            }
            if (!TextUtils.isEmpty(cache.licenseKey)) {
                store.putObject("lk", cache.licenseKey);
            }
            if (!TextUtils.isEmpty(cache.licenseeId)) {
                store.putObject("le", cache.licenseeId);
            }
            // Negative markers and null are not written. Reading them back yields the default -1L.
            if (cache.expirationTime != null && cache.expirationTime >= 0L) {
                store.getEditor().putLong("ed", cache.expirationTime);
                store.commit();
            }
            if (!TextUtils.isEmpty(cache.activationCode)) {
                store.putObject("ac", cache.activationCode);
            }
            // dataSource must be non-null here. It is read back through parseEnum, with NoData as
            // the fallback for a missing or unknown name.
            store.putObject("ds", cache.dataSource.name());
            store.getEditor().putLong("tscheck", cache.lastCheck);
            store.commit();
            store.getEditor().putLong("timestamp", cache.timestamp);
            store.commit();

            // Apply the pending changes.
            SharedPreferences.Editor editor = store.editor;
            if (editor != null) {
                // Editor.apply() writes to disk asynchronously. Clearing the reference keeps the
                // applied editor from being reused.
                editor.apply();
                store.editor = null;
            }
            cache.dataSource.name();
        }
    }

    // --------------------------------------------------
    // ### ACTIVATION FILE HANDLING
    // --------------------------------------------------

    /**
     * Reads the activation code from the given activation file, if no other data source has been
     * used yet, and stores it in the holder and the cache.
     *
     * @param activationFile Input activation file.
     * @throws MOASException Thrown if the activation file cannot be copied.
     */
    private void applyActivationFile(@NonNull ActivationStore activationFile) throws MOASException {
        // Synchronized means neither switch case runs, so the holder and the cache keep the values
        // restored from the preferences.
        LoadState loadState = LoadState.Synchronized;

        ActivationState activationState = null;

        try {
            activationFile.sync();
        } catch (IOException ex) {
            throw new MOASException(
                String.format("Cannot copy activation file %s", activationFile.getLocalPath())
            );
        }

        // Detect the type of loadState first.
        if (this.state.dataSource == DataSource.NoData && activationFile.needsUpdate()) {
            String activationCode = null;
            String entryName = activationFile.getLocalPath();
            activationState = new ActivationState();

            try {
                activationFile.mode = ActivationMode.MODE_GETACTIVATIONCODE;
                activationFile.read(entryName);

                if (activationFile.keyPresent) {
                    activationCode = activationFile.activationKey;
                }
            } catch (XMLFileException ex) {
                activationFile.errorMessage =
                    "Error occurred: " + ex.getMessage() + "\n";
            }

            activationState.activationCode = activationCode;
            // A failed XML read is not thrown. It is stored in errorMessage and ends as Parsed,
            // which clears the holder like a file without a code.
            loadState =
                activationState.activationCode == null
                    ? LoadState.Parsed
                    : LoadState.DataLoaded;
        } else {
            // Unset the dirty flag.
            activationFile.dirty = false;
        }

        switch (loadState) {
            case Parsed:
                // No activation code found: clear the holder and the cached data.
                this.state.holder.activationInfo = null;
                this.state.holder.activationState = null;
                // Parsed still claims the file as the data source, which blocks later sources in
                // this run.
                this.state.dataSource = DataSource.ActivationFile;
                this.state.cache.setPurchaseData(null, null, null, null);
                this.state.cache.activationCode = null;
                this.state.cache.dataSource = this.state.dataSource;
                break;

            case DataLoaded:
                // Reset the holder and the cached data with the parsed activation code.
                this.state.holder.activationInfo = null;
                this.state.holder.activationState = activationState;

                this.state.dataSource = DataSource.ActivationFile;
                this.state.cache.setPurchaseData(null, null, null, null);
                this.state.cache.activationCode = activationState.activationCode;
                this.state.cache.dataSource = this.state.dataSource;
                break;
        }

        // This takes whatever code the holder carries, including one restored from the cache when
        // the file was not parsed.
        final ActivationState b = this.state.holder.activationState;
        if (b != null && !TextUtils.isEmpty(b.activationCode)) {
            // cache is null after construction and must be assigned before the task runs.
            this.cache.onActivationCode(
                b
            );
        }
    }

    // --------------------------------------------------
    // ### LICENSE FILE HANDLING
    // --------------------------------------------------

    /**
     * Reads the license data from the given license file, if no other data source has been used
     * yet, and stores it in the holder and the cache.
     *
     * @param licenseFile Input license file.
     * @throws MOASException Thrown if the license file cannot be copied.
     */
    private void applyLicenseFile(@NonNull LicenseXmlReader licenseFile) throws MOASException {
        LoadState loadState = LoadState.Synchronized;

        ActivationInfo activationInfo = null;

        try {
            licenseFile.sync();
        } catch (IOException ex) {
            throw new MOASException(
                String.format("Cannot copy license file %s", licenseFile.path)
            );
        }

        // Detect the type of loadState first.
        if (this.state.dataSource == DataSource.NoData && licenseFile.needsUpdate()) {
            // Fill out a new license holder.
            activationInfo = new ActivationInfo();
            activationInfo.licenseKey = licenseFile.getLicense();
            activationInfo.productId = licenseFile.deviceId;
            activationInfo.licenseeId = licenseFile.licenseeId;

            // Assign the load state according to the license key.
            loadState = activationInfo.licenseKey == null
                ? LoadState.Parsed
                : LoadState.DataLoaded;
        } else {
            // Unset the dirty flag.
            licenseFile.dirty = false;
        }

        switch (loadState) {
            case Parsed:
                // No license key found: clear the holder and the cached data.
                this.state.holder.activationInfo = null;
                this.state.holder.activationState = null;
                this.state.dataSource = DataSource.LicenseFile;
                this.state.cache.setPurchaseData(null, null, null, null);
                this.state.cache.activationCode = null;
                this.state.cache.dataSource = this.state.dataSource;
                break;

            case DataLoaded:
                // Reset the holder and the cached data with the parsed license.
                if (activationInfo != null) {
                    // In the DataLoaded case licenseKey is non-null, so this always stores -1L.
                    // validateLicense computes the real expiry later.
                    activationInfo.expirationTime = activationInfo.licenseKey == null ? -2L : -1L;
                }

                if (activationInfo == null) {
                    throw new MOASException(
                        "Internal Error: license data may not be null, when data has been loaded."
                    );
                }

                this.state.holder.activationInfo = activationInfo;
                this.state.holder.activationState = null;

                this.state.dataSource = DataSource.LicenseFile;
                this.state.cache.setPurchaseData(
                    activationInfo.productId,
                    activationInfo.licenseKey,
                    activationInfo.licenseeId,
                    activationInfo.expirationTime
                );
                this.state.cache.activationCode = null;
                this.state.cache.dataSource = this.state.dataSource;
                break;
        }
    }

    // --------------------------------------------------
    // ### CORE TASK LOGIC
    // --------------------------------------------------

    /**
     * Loads the cached data, runs the requested checks and saves the result.
     *
     * @return Loaded license data.
     */
    @Override
    public LicenseHolder doInBackground(@NonNull Void... params) {
        this.state = new LicenseLoader(this, this.context);

        // Load the cached data from the preferences.
        PurchaseStore cache = this.state.cache;
        PreferenceStore store = cache.store;
        if (store != null) {
            cache.initialized = store.preferences.getBoolean("init", false);
            cache.productId = store.preferences.getString("si", null);
            cache.licenseKey = store.preferences.getString("lk", null);
            cache.licenseeId = store.preferences.getString("le", null);
            // -1L matches the value written for an absent or negative expiry.
            cache.expirationTime = store.preferences.getLong("ed", -1L);
            cache.activationCode = store.preferences.getString("ac", null);
            cache.dataSource = (DataSource) AppUtils.enumOrDefault(
                DataSource.class, store.preferences.getString("ds", null), DataSource.NoData);
            cache.lastCheck = store.preferences.getLong("tscheck", 0L);
            cache.timestamp = store.preferences.getLong("timestamp", 0L);
            cache.dataSource.name();
        }

        // Restore the holder from the cached data.
        LicenseHolder holder = this.state.holder;
        String licenseKey = cache.licenseKey;
        // An absent key restores no license info. Empty strings are never stored, so they cannot
        // come back from here.
        if (licenseKey != null) {
            ActivationInfo activationInfo = new ActivationInfo();
            activationInfo.productId = cache.productId;
            activationInfo.licenseKey = licenseKey;
            activationInfo.licenseeId = cache.licenseeId;
            activationInfo.expirationTime = cache.expirationTime;
            holder.activationInfo = activationInfo;
        }
        String activationCode = cache.activationCode;
        if (activationCode != null) {
            ActivationState activationState = new ActivationState();
            activationState.activationCode = activationCode;
            holder.activationState = activationState;
        }
        // A loadedTime of 0 (never checked) forces the 7-day update check in requestRemote.
        this.state.loadedTime = cache.lastCheck;

        try {
            // request is null after construction and must be assigned before execute(). For a mode
            // not listed here, no check runs but the state is still saved.
            switch (this.request.mode) {
                case Auto:
                    runChecks();
                    break;

                case Activation:
                    activateDirect(this.request.activationKey);
                    break;
            }
        } catch (MOASException ex) {
            // Only MOASException is turned into a stored message. Other exceptions propagate, but
            // the finally block still saves the state.
            this.state.errorMessage = ex.getMessage();
        } finally {
            saveState();
        }

        return this.state.holder;
    }

    /**
     * Executes the requested run. The data will be loaded in the order of:
     *
     * <ol>
     * <li><p>If a license file exists, it gets parsed and loaded.</p></li>
     * <li><p>If an activation file exists, it gets parsed and loaded.</p></li>
     * <li><p>Requests the license from the server, if needed. For details, see
     * {@link #requestRemote()}.</p></li>
     * <li><p>Validates the loaded MOAS license.</p></li>
     * </ol>
     *
     * @throws MOASException Any MOAS error that occurred during loading.
     */
    private void runChecks() throws MOASException {
        // Import license file.
        if (this.licenseFile != null) {
            this.licenseFile.resolveCacheFile();
            if (this.licenseFile.hasAnyFile()) {
                applyLicenseFile(this.licenseFile);
            }

            this.licenseFile.deleteCacheCopy();
        }

        // Import activation file.
        if (this.activationFile != null) {
            this.activationFile.resolveCacheFile();
            if (this.activationFile.hasAnyFile()) {
                applyActivationFile(this.activationFile);
            }

            this.activationFile.deleteCacheCopy();
        }

        requestRemote();

        // Validate the license data, if present.
        validateLicense();
    }

    /**
     * Uses the given activation key directly, then runs the same steps as {@link #runChecks()}.
     *
     * @param activationKey Activation key to process.
     * @throws MOASException Any MOAS error that occurred during loading.
     */
    private void activateDirect(@NonNull String activationKey) throws MOASException {
        // Map the given string to data and inject that manually.
        ActivationState activationState = new ActivationState();
        activationState.activationCode = activationKey;

        // Reset the holder with the given data.
        this.state.dataSource = DataSource.ActivationDirect;
        this.state.holder.activationInfo = null;
        this.state.holder.activationState = activationState;

        // Fill in the local caching variables.
        this.state.cache.setPurchaseData(null, null, null, null);
        this.state.cache.activationCode = activationState.activationCode;
        this.state.cache.dataSource = this.state.dataSource;

        this.cache.onActivationCode(
            activationState
        );

        // Import license file.
        if (this.licenseFile != null) {
            // In direct activation, dataSource is already ActivationDirect. Both file imports
            // therefore skip parsing and only sync their files and clear the dirty flag, although
            // a failed copy still throws.
            this.licenseFile.resolveCacheFile();
            if (this.licenseFile.hasAnyFile()) {
                applyLicenseFile(this.licenseFile); // Process license file.
            }

            this.licenseFile.deleteCacheCopy();
        }

        // Import activation file.
        if (this.activationFile != null) {
            this.activationFile.resolveCacheFile();
            if (this.activationFile.hasAnyFile()) {
                applyActivationFile(this.activationFile);
            }

            this.activationFile.deleteCacheCopy();
        }

        requestRemote();

        // Validate the license data, if present.
        validateLicense();
    }

    // --------------------------------------------------
    // ### NETWORK ACCESS (MOAS)
    // --------------------------------------------------

    /** Device information for normal communication. */
    @NonNull public static final String deviceTag = "dev{" +
        Build.VERSION.RELEASE + "," + Build.MODEL +
        "}";

    /** Application information for normal communication. */
    @NonNull public static final String applicationTag;

    static {
        AppConfig config = AppConfig.getInstance();
        // Built once when the class loads, in the form appl{<appId>,<major>,0,2}.
        applicationTag = "appl{" +
            config.appId + "," +
            config.major +
            ",0,2}";
    }

    /**
     * Requests the MOAS license from the server.
     * <p/>
     * The request is skipped if the current license is active, is not expired and will not expire
     * within 30 days, and the last check was less than 7 days ago. It is also skipped if no
     * activation code is present.
     *
     * @throws MOASException The internet permission is missing, or the server rejected the
     * request.
     */
    private void requestRemote() throws MOASException {
        LicenseHolder oldState = this.state.holder;

        String activationCode =
            oldState.activationState != null
                ? oldState.activationState.activationCode
                : null;

        TApplication appContext = (TApplication) this.context;
        ConnectionState connectionState = ConnectionState.NoConnection;

        // Check if the internet permission is available.
        if (!appContext.hasInternetPermission()) {
            throw new MOASException("Internal Error: No internet permissions!");
        }

        ActivationInfo update = null;
        try {
            Long expirationTime =
                oldState.activationInfo == null
                    ? null
                    : oldState.activationInfo.expirationTime;
            // A missing license info counts as expired, so a present activation code is always
            // sent to the server.
            boolean isExpired =
                expirationTime == null
                    || !LicenseInfo.isActive(expirationTime)
                    || LicenseInfo.stateFor(expirationTime) == LicenseState.EXPIRED;
            // Expires within 30 days.
            boolean isClose =
                !isExpired
                    && LicenseInfo.stateFor(expirationTime - 2592000000L)
                    == LicenseState.EXPIRED;
            // Last check is at least 7 days ago.
            boolean needsUpdate =
                System.currentTimeMillis() - this.state.loadedTime >= 604800000L;
            if (isExpired || isClose || needsUpdate) {
                // Without an activation code, update stays null and only NoConnection is recorded.
                if (!TextUtils.isEmpty(activationCode)) {
                    update = new ActivationInfo();

                    if (moasClient == null) {
                        moasClient = new MoasClient(appContext);
                    }

                    // The state advances step by step, so the finally block records how far the
                    // request got. A throw from sendRequest leaves RequestSent, and an error
                    // response leaves ResponseReceived.
                    connectionState = ConnectionState.RequestSent;
                    QueryParams request =
                        moasClient.signer.buildRequest(
                            activationCode,
                            "noreply@company.example",
                            "No company",
                            deviceTag,
                            applicationTag,
                            "0000"
                        );

                    MoasResponse response = moasClient.sendRequest(serverUrl, request);
                    connectionState = ConnectionState.ResponseReceived; // Query completed.

                    // The response must be valid, otherwise an exception is thrown.
                    // Assign all data fields of the license.
                    if (response instanceof ErrorResponse) {
                        // Process a server error response.
                        ErrorResponse errorResponse = (ErrorResponse) response;
                        throw new MOASException(
                            "Request rejected by server",
                            errorResponse.getErrorMessage()
                        );
                    } else {
                        // Process a success response.
                        SuccessResponse successResponse = (SuccessResponse) response;
                        update.productId = successResponse.getProductId();
                        update.licenseKey = successResponse.getLicenseKey();
                        update.infoText = successResponse.getInfo();
                        connectionState = ConnectionState.ResponseValid; // Query is done and valid.
                    }
                }
            }
        } finally {
            // Store the received license, if any, and the connection state.
            recordOutcome(connectionState, update);
        }
    }

    /**
     * Records the outcome of the MOAS license request.
     *
     * @param connectionState Network process state.
     * @param update Received license data.
     */
    private void recordOutcome(
        @NonNull ConnectionState connectionState,
        ActivationInfo update) {

        LicenseHolder oldState = this.state.holder;
        PurchaseStore cache = this.state.cache;

        if (update != null && !TextUtils.isEmpty(update.licenseKey)) {
            // The licenseKey is non-empty in this branch, so expirationTime is always -1L here.
            // validateLicense sets the real value afterwards.
            update.expirationTime = update.licenseKey == null ? -2L : -1L;
            // loadedTime and lastCheck advance only when a non-empty key was received, so a failed
            // or skipped request is retried on the next run.
            this.state.loadedTime = System.currentTimeMillis();

            oldState.activationInfo = update;
            cache.setPurchaseData(
                update.productId,
                update.licenseKey,
                update.licenseeId,
                update.expirationTime
            );
            cache.lastCheck = this.state.loadedTime;
        }

        // The connection state is recorded only on a non-empty activation code. A run that started
        // without a source is then attributed to the cache.
        boolean isValidInput =
            oldState.activationState != null
                && !TextUtils.isEmpty(oldState.activationState.activationCode);
        if (isValidInput) {
            oldState.activationState.connection = connectionState;
            if (this.state.dataSource == DataSource.NoData) {
                this.state.dataSource = DataSource.ActivationCache;
            }
        }
    }

    // --------------------------------------------------
    // ### MOAS LICENSE PROCESSING
    // --------------------------------------------------

    /**
     * Validates the loaded license, if any, and sets its expiration time and message.
     */
    private void validateLicense() {
        ActivationInfo activationInfo = this.state.holder.activationInfo;
        if (activationInfo != null) {
            validator.detectType(activationInfo.productId);
            validator.customKey = activationInfo.licenseeId;
            // An empty licensee id falls back to the built-in key.
            validator.useBuiltInKey = TextUtils.isEmpty(validator.customKey);

            long expiryTime = validator.getExpiryTime(activationInfo.licenseKey);

            // Add 15 days to a positive expiration time.
            expiryTime = expiryTime > 0
                ? expiryTime + 1296000000L
                : expiryTime;

            activationInfo.expirationTime = expiryTime;

            // Initialize the message.
            activationInfo.message = activationInfo.expirationTime < 0L
                ? "Invalid MOAS license key"
                : activationInfo.infoText != null
                ? activationInfo.infoText
                : "Valid MOAS license key";

            PurchaseStore cache = this.state.cache;
            // The cache is updated only for a non-empty key, so an empty key leaves the cached
            // purchase data unchanged.
            if (!TextUtils.isEmpty(activationInfo.licenseKey)) {
                cache.setPurchaseData(
                    activationInfo.productId,
                    activationInfo.licenseKey,
                    activationInfo.licenseeId,
                    activationInfo.expirationTime
                );
                if (this.state.dataSource == DataSource.NoData) {
                    this.state.dataSource = DataSource.ActivationCache;
                }
            }
        }
    }

    // --------------------------------------------------
    // ### RESPONSE PROCESSING
    // --------------------------------------------------

    /**
     * Responds to the results of {@link #doInBackground(Void...)}.
     *
     * @param licenseHolder Loaded holder context.
     */
    @Override
    public void onPostExecute(@NonNull LicenseHolder licenseHolder) {
        int code = 0;
        // With neither license info nor activation state, nothing is logged and no broadcast is
        // sent.
        if (licenseHolder.activationInfo == null
            && licenseHolder.activationState == null) {
            return;
        }

        CachedLicense cached;

        int sourceType = this.state.getSourceCode(this.state.dataSource);
        BillingResult result = null;

        // Use an empty activation state, if none is present.
        ActivationState activationState = licenseHolder.activationState;

        activationState = activationState != null
            ? activationState
            : new ActivationState();

        ActivationInfo activationInfo = licenseHolder.activationInfo;
        if (activationInfo == null) {
            // Otherwise code stays 0, which is BillingResponseCode.OK. Any present license info,
            // even one marked invalid, is therefore reported as success.
            code = BillingClient.BillingResponseCode.ERROR;
            cached = new CachedLicense(sourceType, null, -1L, this.state.errorMessage, null);
        } else {
            cached = new CachedLicense(
                sourceType,
                activationInfo.licenseKey,
                activationInfo.expirationTime,
                activationInfo.message,
                null
            );
        }

        // Set final result code.
        result = BillingResult.newBuilder()
            .setResponseCode(code)
            .setDebugMessage(cached.error)
            .build();

        // Logging and the broadcast run under the environment's monitor, so they happen as one
        // step for other code locking the same object.
        synchronized (this.cache.environment) {
            // Report success or failure.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                this.cache.environment.logLicenseSuccess(cached, activationState, result);
            } else {
                this.cache.environment.logLicenseFailure(cached, activationState, result);
            }

            // Notify local listeners that the MOAS license has been read.
            Intent intent = new Intent(
                AppUtils.formatName(IabAction.class, IabAction.MOAS_LICENSE_READ.name())
            );

            LocalBroadcastManager
                .getInstance(this.cache.environment.context)
                .sendBroadcast(intent);
        }
    }

}
