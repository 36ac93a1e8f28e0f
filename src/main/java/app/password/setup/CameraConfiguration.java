/*
 * Holds the keyboard's scanner and text settings on top of ResourcePreferences and exposes them
 * through one static instance, which must be assigned before getInstance is called. The per-engine
 * getters turn enable flags and chosen scanner ids into registry lookups, and hasEnabledScanner
 * combines those lookups. registerScanners fills ScannerRegistry at most once per engine, guarded
 * by the boolean flags on this object. getDataModifierList builds the data modifier list lazily
 * and reloads it from one of three stored formats whenever the stored change stamp differs from
 * the one in memory. Quick texts are parsed from a JSON preference, and the selected entry is
 * picked by its position.
 */
package app.password.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LogManager;
import app.logging.Logger;
import app.json.JsonArrayReader;
import app.license.AppUtils;
import app.license.Scanner;
import app.license.ScannerRegistry;
import app.scan.zxing.ZxingScanner;
import app.mlkit.plugin.MlkitScannerPlugin;
import app.nfc.NfcScannerPlugin;
import ocr.scanner.OcrScannerPlugin;
import app.preference.PreferenceStore;
import app.preference.ResourcePreferences;
import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierList;
import app.sendpolicy.BarcodeKbdPreference;
import app.sendpolicy.ShortcutEntry;
import app.scanner.zxing.ZxingScannerPlugin;

public class CameraConfiguration
{
    public static Logger LOG = LogManager.getLogger("ACME " + CameraConfiguration.class.getSimpleName());

    public static ComponentFactory factory;
    /**
     * Shared instance read by getInstance; nothing in this class assigns it, so it has to be set
     * elsewhere before the first getInstance call.
     */
    public static CameraConfiguration instance;

    public ResourcePreferences preferences;
    /**
     * Cached by getDataModifierList and null until that method first runs.
     */
    public DataModifierList dataModifierList;

    /**
     * Set once the built-in ZXing plugin is in the registry, so later registerScanners calls skip
     * it.
     */
    public boolean zxingRegistered;

    /**
     * Must be true before registerScanners considers the NFC plugin at all; nothing in this class
     * sets it.
     */
    public boolean nfcEnabled;
    public boolean nfcRegistered;

    /**
     * Stays false while Google Play services are not available, so a later registerScanners call
     * checks again.
     */
    public boolean mlkitScannerRegistered;

    public boolean mlkitOcrRegistered;

    /**
     * Set after the first query for external SCAN activities, even when none were found, so that
     * query runs only once.
     */
    public boolean intentScannersRegistered;

    /**
     * Throws NullPointerException with this message instead of returning null when instance is
     * unset.
     */
    public static CameraConfiguration getInstance()
    {
        return Objects.requireNonNull(instance, "Internal Error: CameraConfiguration instance must be created before use!");
    }

    /**
     * Auto scan needs both a true result from hasEnabledScanner and the autoscan preference, which
     * counts as true when it was never stored.
     */
    public boolean isAutoScanEnabled()
    {
        return hasEnabledScanner() && preferences.getBoolean(BarcodeKbdPreference.KEY_AUTOSCAN_ENABLED, true);
    }

    public boolean isAutoStartEnabled()
    {
        return preferences.getBoolean(BarcodeKbdPreference.KEY_PERMANENT_AUTOSCAN, true);
    }

    /**
     * Looks up the scanners configured for the four engines, passing false so a disabled engine
     * yields a null id, and lets PasswordItemList decide which of them count. With exactly one
     * entry the answer is that entry's requiresSetup(); with two or more it is true; with none it
     * falls back to the registry's default scanner for the context.
     */
    public boolean hasEnabledScanner()
    {
        ScannerRegistry registry = ScannerRegistry.getInstance();
        Scanner barcodeScanner = registry.getScanner(getDefaultBarcodeScanner(false));
        Scanner ocrScanner = registry.getScanner(getOcrScanner(false));
        Scanner nfcScanner = registry.getScanner(getNfcScanner(false));
        Scanner externalScanner = registry.getScanner(getExternalScanner(false));

        PasswordItemList enabling = new PasswordItemList(this, barcodeScanner, ocrScanner, nfcScanner, externalScanner);

        if (enabling.size() == 1)
        {
            return enabling.get(0).requiresSetup();
        }
        else if (enabling.size() > 1)
        {
            return true;
        }
        else
        {
            return ScannerRegistry.getInstance().getDefaultScanner(preferences.context).requiresSetup();
        }
    }

    /**
     * Returns the cached list, and rebuilds its items only when the stored
     * DATA_MODIFIER_LAST_CHANGE stamp differs from lastChange. DATA_MODIFIER_PROFILES can take
     * three shapes: absent, where the items are built from the older keyboard prefix, suffix and
     * policy keys; text starting with "ver", a versioned reader format; and anything else, a flat
     * JSON array.
     */
    public DataModifierList getDataModifierList()
    {
        if (dataModifierList == null)
        {
            dataModifierList = new DataModifierList(preferences);
        }

        // The version is refreshed on every call, not only on a reload, with 4 passed as the
        // default when the key is missing.
        dataModifierList.version = AppUtils.parseIntOrDefault(dataModifierList.prefs.preferences.getString("BARCODEKBD.VERSION", null), 4);
        long lastTimeDataModifierListChanged = dataModifierList.prefs.preferences.getLong("DATA_MODIFIER_LAST_CHANGE", 1L);

        if (dataModifierList.lastChange != lastTimeDataModifierListChanged)
        {
            // 1L marks a stamp that was never written; in that case lastChange keeps its in-memory
            // value and only a real stamp is copied.
            if (lastTimeDataModifierListChanged != 1L)
            {
                dataModifierList.lastChange = lastTimeDataModifierListChanged;
            }
            // Both collections are emptied first so that a reload never keeps items from an
            // earlier load.
            dataModifierList.items.clear();
            dataModifierList.itemsByKey.clear();
            PreferenceStore preferenceStore = dataModifierList.prefs;
            Context context = preferenceStore.context;
            String storedProfiles = preferenceStore.preferences.getString("DATA_MODIFIER_PROFILES", null);

            if (storedProfiles == null)
            {
                DataModifierList.LOG.logNotice("DmList data=null");

                // The first item wraps ${INPUT} in the old KEYBOARD_PREFIX and KEYBOARD_SUFFIX;
                // for example, prefix "<" and suffix ">" give "<${INPUT}>". This item never sends
                // on match.
                DataModifierItem defaultAppDM = new DataModifierItem(context.getString(R.string.barcodekbd_data_modifier_list_appl_default), "", true);
                defaultAppDM.activate(preferenceStore.preferences.getString("KEYBOARD_PREFIX", "") + "${INPUT}" + preferenceStore.preferences.getString("KEYBOARD_SUFFIX", ""));
                defaultAppDM.sendOnMatch = false;
                dataModifierList.addItem(defaultAppDM);

                // KEYBOARD_POLICIES is a flat array: a count, then five values per policy in the
                // order title, key, default flag, prefix, suffix. For example, [1, "Shop",
                // "com.shop", true, "A", "B"] yields one item titled Shop with key com.shop,
                // activation "A${INPUT}B" and sendOnMatch true.
                String policies = preferenceStore.preferences.getString("KEYBOARD_POLICIES", null);
                if (policies != null)
                {
                    try
                    {
                        JSONArray arr = new JSONArray(policies);
                        int index = 0;
                        int total = 0;
                        try
                        {
                            // index++ is evaluated before the getter runs, so a value of the wrong
                            // type still moves index forward and the following fields stay
                            // aligned, while the failed field keeps its default. If the count
                            // itself cannot be read, total stays 0 and no policy is read.
                            total = arr.getInt(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < total; i++)
                        {
                            String title = null;
                            try
                            {
                                title = arr.getString(index++);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            String key = null;
                            try
                            {
                                key = arr.getString(index++);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            boolean defaultItem = false;
                            try
                            {
                                defaultItem = arr.getBoolean(index++);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            String prefix = null;
                            try
                            {
                                prefix = arr.getString(index++);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            String suffix = null;
                            try
                            {
                                suffix = arr.getString(index++);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // Policies read here get false as the third constructor argument;
                            // their stored default flag goes to sendOnMatch instead.
                            DataModifierItem policy = new DataModifierItem(title, key, false);
                            policy.activate(prefix + "${INPUT}" + suffix);
                            policy.sendOnMatch = defaultItem;
                            dataModifierList.addItem(policy);
                        }
                    }
                    catch (JSONException e)
                    {
                        // Reached only when the text is not a JSON array at all, because field
                        // errors are caught one by one above.
                        DataModifierList.LOG.logWarning("Error while reading the policies", e);
                    }
                }
                dataModifierList.addBrowsers(context, 7);
                dataModifierList.save();
            }
            else if (storedProfiles.startsWith("ver"))
            {
                try
                {
                    // The text has the form ver<N>:<data>. For "ver6:[...]" the digits between
                    // index 3 and the colon give 6, and the reader gets everything after the
                    // colon.
                    int colon = storedProfiles.indexOf(':');
                    int oldScannerVersion = Integer.parseInt(storedProfiles.substring(3, colon));
                    JsonArrayReader in = new JsonArrayReader(storedProfiles.substring(colon + 1));
                    // The reader supplies the item count first, and then each DataModifierItem
                    // reads its own fields from the same reader, interpreted for the stored
                    // version.
                    int size = in.nextInt();
                    boolean excelAdded = false;
                    for (int i = 0; i < size; i++)
                    {
                        DataModifierItem item = new DataModifierItem(in, oldScannerVersion);
                        // Items lacking a title or a key are logged and dropped rather than
                        // loaded.
                        if (null == item.title || null == item.key)
                        {
                            DataModifierList.LOG.logNotice("IGNORED WRONG POLICY %s", item.title);
                        }
                        else
                        {
                            // Items go into the collections directly, and only items whose
                            // isDefault is set are indexed by key.
                            dataModifierList.items.add(item);
                            if (item.isDefault)
                            {
                                dataModifierList.itemsByKey.put(item.key, item);
                            }
                            // Records whether a loaded key already refers to the Excel package, so
                            // Excel is not added a second time.
                            if (item.key.contains("com.microsoft.office.excel"))
                            {
                                excelAdded = true;
                            }
                        }
                    }

                    // Migration by stored version. Below 5 the Google search entry is added; at
                    // exactly 5 the old search box entry is removed by id and a new one is added;
                    // 6 and above are left as stored. For example, ver4 gets Google search and, if
                    // no Excel key was loaded, Excel as well, while ver6 only gets Excel when it
                    // is missing.
                    if (oldScannerVersion < 5)
                    {
                        dataModifierList.addGoogleSearch(context);
                    }
                    else if (oldScannerVersion < 6)
                    {
                        // Replace the search box set-ups
                        DataModifierItem item = dataModifierList.findById("com.google.android.googlequicksearchbox#" + context.getString(R.string.barcodekbd_data_modifier_browser_google_search_box));
                        if (item != null)
                        {
                            dataModifierList.removeItem(item);
                        }
                        dataModifierList.addGoogleSearch(context);
                    }

                    if (!excelAdded && oldScannerVersion < 7)
                    {
                        dataModifierList.addExcel(context);
                    }
                }
                catch (JSONException e)
                {
                    // When a JSONException is thrown, the items already added stay in the list and
                    // the remaining migration steps are skipped.
                    DataModifierList.LOG.logWarning("Error while reading the policies", e);
                }
            }
            else
            {
                try
                {
                    // This flat array holds a count, then five values per item: id, title,
                    // activation code, enabled flag, key. The item whose id equals
                    // DATA_MODIFIER_SELECTED_ID (0 when unset) gets true as the third constructor
                    // argument. For example, with selected id 12, [2, 12, "A", "c1", true, "k1",
                    // 13, "B", "c2", false, "k2"] marks only the item titled A.
                    JSONArray arr = new JSONArray(storedProfiles);
                    int index = 0;
                    long selectedId = preferenceStore.preferences.getLong("DATA_MODIFIER_SELECTED_ID", 0L);
                    int total = 0;
                    try
                    {
                        total = arr.getInt(index++);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < total; i++)
                    {
                        // id starts at -1 so that an unreadable id cannot match the default
                        // selected id 0.
                        long id = -1;
                        try
                        {
                            id = arr.getLong(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        String title = null;
                        try
                        {
                            title = arr.getString(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        String code = null;
                        try
                        {
                            code = arr.getString(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        boolean enabled = false;
                        try
                        {
                            enabled = arr.getBoolean(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        String key = null;
                        try
                        {
                            key = arr.getString(index++);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        DataModifierItem item = new DataModifierItem(title, key, id == selectedId);
                        item.activate(code);
                        item.sendOnMatch = enabled;
                        dataModifierList.addItem(item);
                    }
                }
                catch (JSONException e)
                {
                    DataModifierList.LOG.logWarning("Error while reading the policies", e);
                }
                // This format carries no version; the stored app version stands for it.
                dataModifierList.addBrowsers(context, dataModifierList.version);
                dataModifierList.save();
            }

            // The sort by the items' natural order runs after every reload path.
            Collections.sort(dataModifierList.items);
            dataModifierList.logItems("Loaded items:");
        }
        return dataModifierList;
    }

    /**
     * When the enable preference is false and override is false, this returns null, and
     * hasEnabledScanner passes that null straight to the registry; the enable preference defaults
     * to a boolean resource. Otherwise it returns the stored scanner id, which defaults to a
     * string resource. The other three getters follow the same pattern with their own keys.
     */
    public String getDefaultBarcodeScanner(boolean override)
    {
        if (!(preferences.getBoolean(BarcodeKbdPreference.KEY_BARCODE_SCANNER_ENABLED, preferences.context.getResources().getBoolean(R.bool.barcodekbd_default_barcode_scanner_enabled)) || override))
        {
            return null;
        }
        return preferences.getString(BarcodeKbdPreference.KEY_BARCODE_SCANNER, preferences.context.getString(R.string.barcodekbd_default_barcode_scanner));
    }

    public String getExternalScanner(boolean override)
    {
        if (!(preferences.getBoolean(BarcodeKbdPreference.KEY_EXTERNAL_SCANNER_ENABLED, preferences.context.getResources().getBoolean(R.bool.barcodekbd_default_external_scanner_enabled)) || override))
        {
            return null;
        }
        return preferences.getString(BarcodeKbdPreference.KEY_EXTERNAL_SCANNER, preferences.context.getString(R.string.barcodekbd_default_external_scanner));
    }

    public String getNfcScanner(boolean override)
    {
        if (!(preferences.getBoolean(BarcodeKbdPreference.KEY_NFC_SCANNER_ENABLED, preferences.context.getResources().getBoolean(R.bool.barcodekbd_default_nfc_scanner_enabled)) || override))
        {
            return null;
        }
        return preferences.getString(BarcodeKbdPreference.KEY_NFC_SCANNER, preferences.context.getString(R.string.barcodekbd_default_nfc_scanner));
    }

    public String getOcrScanner(boolean override)
    {
        if (!(preferences.getBoolean(BarcodeKbdPreference.KEY_OCR_SCANNER_ENABLED, preferences.context.getResources().getBoolean(R.bool.barcodekbd_default_ocr_scanner_enabled)) || override))
        {
            return null;
        }
        return preferences.getString(BarcodeKbdPreference.KEY_OCR_SCANNER, preferences.context.getString(R.string.barcodekbd_default_ocr_scanner));
    }

    /**
     * Each array element is an object with msg and, optionally, name and keystroke; a missing name
     * becomes empty and a missing keystroke becomes false. The stored standard id is compared with
     * the array position, so with id 1 only the second entry is marked selected. A missing msg
     * ends the loop and keeps the entries read so far, and unparsable text yields an empty list.
     */
    public ArrayList getQuickTexts()
    {
        ArrayList<ShortcutEntry> list = new ArrayList<>();

        // Without a stored value, the list holds a single signature entry with an empty name.
        String quickTexts = preferences.getString(BarcodeKbdPreference.KEY_TEXT_SHORTCUTS, "[{\"msg\":\"Best regards,\nACME\", \"name\":\"\"}]");
        int lastSelectedCustomShortcutId = preferences.getIntegerOrDefault(BarcodeKbdPreference.KEY_TEXT_SHORTCUT_STANDARD_ID, 0);
        try
        {
            JSONArray itemList = new JSONArray(quickTexts);
            for (int i = 0; i < itemList.length(); i++)
            {

                JSONObject item = itemList.getJSONObject(i);
                String name = "";
                try
                {
                    name = item.getString("name");
                }
                catch (JSONException e)
                {
                    LOG.logNotice("No name found! - set to empty string");
                }

                String text = item.getString("msg");
                boolean keystroke = false;
                try
                {
                    keystroke = item.getBoolean("keystroke");
                }
                catch (JSONException e)
                {
                    // Field not set
                }
                ShortcutEntry entry;
                if (i != lastSelectedCustomShortcutId)
                {
                    entry = new ShortcutEntry(name, text, false, keystroke);
                }
                else
                {
                    entry = new ShortcutEntry(name, text, true, keystroke);
                }
                list.add(entry);
            }
        }
        catch (JSONException e)
        {
            LOG.logNotice(e.getMessage());
        }

        return list;
    }

    /**
     * Each engine is registered at most once per instance through its flag. An engine that fails
     * its check keeps the flag false and is tried again on the next call. The plugins are
     * constructed on every call, even when they are not registered.
     */
    public void registerScanners(Context context)
    {
        ScannerRegistry registry = ScannerRegistry.getInstance();

        ZxingScannerPlugin zxingScannerPlugin = new ZxingScannerPlugin();
        if (!zxingRegistered)
        {
            registry.scanners.put("zxing", zxingScannerPlugin);
            zxingRegistered = true;
        }

        NfcScannerPlugin nfcScannerPlugin = new NfcScannerPlugin();
        if (nfcEnabled && !nfcRegistered)
        {
            boolean accepted = false;

            NfcAdapter nfcAdapter = null;
            try
            {
                // A NullPointerException from getDefaultAdapter is handled the same way as a null
                // adapter.
                nfcAdapter = NfcAdapter.getDefaultAdapter(context);

            }
            catch (NullPointerException ignored)
            {
                // treated as no NFC adapter available
            }
            if (nfcAdapter != null)
            {
                accepted = true;
            }
            else
            {
                String message = "NFCScanner is unavailable (NfcAdapter unavailable)";
                NfcScannerPlugin.LOG.logVerbose(message);
            }

            if (accepted)
            {
                registry.scanners.put("nfcscanner", nfcScannerPlugin);
                nfcRegistered = true;
            }
        }

        MlkitScannerPlugin mlkitScannerPlugin = new MlkitScannerPlugin();
        if (!mlkitScannerRegistered)
        {
            boolean accept = true;

            // Any result other than SUCCESS keeps the ML Kit scanner unregistered and logs the reason.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            {
                String message = "ML Kit Scanner disabled (Google Play Services unavailable of outdated)";
                MlkitScannerPlugin.log.logVerbose(message);

                accept = false;
            }

            if (accept)
            {
                registry.scanners.put("mlkitscanner", mlkitScannerPlugin);
                mlkitScannerRegistered = true;
            }
        }

        OcrScannerPlugin ocrScannerPlugin = new OcrScannerPlugin();
        if (!mlkitOcrRegistered)
        {
            boolean accept = true;

            // This is the same Play services check as above, made separately so the OCR engine has
            // its own flag.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            {
                String message = "ML Kit Scanner disabled (Google Play Services unavailable of outdated)";
                OcrScannerPlugin.log.logVerbose(message);

                accept = false;
            }

            if (accept)
            {
                registry.scanners.put("mlkitocrscanner", ocrScannerPlugin);
                mlkitOcrRegistered = true;
            }
        }

        if (!intentScannersRegistered)
        {
            PackageManager pm = context.getPackageManager();

            // Finds installed activities that answer the ZXing SCAN intent; activities that are
            // not exported are skipped.
            List<ResolveInfo> externalScanners = pm.queryIntentActivities(new Intent("com.google.zxing.client.android.SCAN"), PackageManager.GET_RESOLVED_FILTER);
            for (int i = 0; i < externalScanners.size(); i++)
            {
                if (!externalScanners.get(i).activityInfo.exported)
                {
                    continue;
                }

                // The last argument is 49000 plus the position in the full query result, skipped
                // entries included, so the third result gets 49002.
                ZxingScanner zxingScanner = new ZxingScanner(pm, externalScanners.get(i), "com.google.zxing.client.android.SCAN", 49000 + i);
                registry.scanners.put(zxingScanner.getId(), zxingScanner);
            }

            intentScannersRegistered = true;
        }
    }

    public void setEngineSelectionCounter(int counter)
    {
        preferences.putIntegerValue(BarcodeKbdPreference.KEY_ENGINE_SELECTION_COUNTER, counter);
    }

    /**
     * Stores the position that getQuickTexts compares with each entry's index to mark the selected
     * entry.
     */
    public void setSelectedQuickTextIndex(int index)
    {
        preferences.putIntegerValue(BarcodeKbdPreference.KEY_TEXT_SHORTCUT_STANDARD_ID, index);
    }
}
