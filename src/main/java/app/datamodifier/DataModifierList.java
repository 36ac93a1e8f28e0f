/*
 * Keeps every profile in items, in add order, and the current default per key in itemsByKey, so
 * each key has at most one default. Every change calls the listeners in registration order.
 * addItem promotes default items through updateItem and then replaceItem, which demotes the
 * earlier default. save writes items as a flat JSON array, prefixed "ver7:", into prefs. The
 * addBrowsers, addExcel and addGoogleSearch helpers seed profiles for apps that handle web links.
 */
package app.datamodifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.LogManager;
import app.logging.Logger;
import app.preference.ResourcePreferences;
import app.support.StringUtils;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class DataModifierList {
    public static Logger LOG = LogManager.getLogger("ExampleCo DataModifierList");
    /**
     * Compared with 4 in addBrowsers to pick how browser profiles are seeded.
     */
    public int version;
    /**
     * Maps a key to its single default item; a missing key means that key has no default.
     */
    public HashMap itemsByKey;
    /**
     * All items, defaults or not; save writes them in this order and findOtherWithKey searches it
     * backwards.
     */
    public ArrayList items;
    public long lastChange = 0;
    public ArrayList<DataModifierItemListener> listeners;
    public ResourcePreferences prefs;

    public DataModifierList(ResourcePreferences resourcePreferences) {
        this.prefs = resourcePreferences;
        this.items = new ArrayList();
        this.itemsByKey = new HashMap();
        this.listeners = new ArrayList<>(1);
    }

    /**
     * Listeners get onItemAdded before any onItemUpdated caused by promoting a default.
     */
    public void addItem(@NonNull DataModifierItem dataModifierItem) {
        this.items.add(dataModifierItem);
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onItemAdded(dataModifierItem);
        }
        if (dataModifierItem.isDefault) {
            updateItem(dataModifierItem, true);
        }
    }

    /**
     * Adds a profile for each activity that resolves an http VIEW intent, then adds fallback
     * profiles for well-known browsers that did not resolve. addDataModifier skips a key that
     * already has a default, so repeated calls mostly add nothing new.
     */
    public final void addBrowsers(Context context, int targetVersion) {
        PackageManager packageManager = context.getPackageManager();
        HashSet seenPackages = new HashSet();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), PackageManager.MATCH_DEFAULT_ONLY);
        // When targetVersion is 7 and the stored version is 4 or later, profiles send plain ${INPUT} and Chrome becomes default
        // if installed. Otherwise addBrowser is used.
        if (targetVersion == 7 && this.version >= 4) {
            for (int i = 0; queryIntentActivities != null && i < queryIntentActivities.size(); i++) {
                ResolveInfo resolveInfo = queryIntentActivities.get(i);
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                // This is a substring match, and Chrome becomes the default only when
                // getPackageInfo finds it installed.
                if (packageName.contains("com.android.chrome")) {
                    boolean isPackageInstalled = isPackageInstalled(packageName, packageManager);
                    addDataModifier(resolveInfo.loadLabel(packageManager).toString(), packageName, "${INPUT}", isPackageInstalled, true);
                } else if (!packageName.contains("com.opera.browser")) {
                    addDataModifier(resolveInfo.loadLabel(packageManager).toString(), packageName, "${INPUT}", false, true);
                }
                // Every resolved package is recorded, skipped Opera packages included, so the
                // fallbacks below are not added twice.
                seenPackages.add(resolveInfo.activityInfo.applicationInfo.packageName);
            }
            if (!seenPackages.contains("com.android.chrome")) {
                boolean chromeInstalled = isPackageInstalled("com.android.chrome", packageManager);
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_chrome), "com.android.chrome", "${INPUT}", chromeInstalled, true);
            }
            if (!seenPackages.contains("org.mozilla.firefox")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_firefox), "org.mozilla.firefox", "${INPUT}", false, true);
            }
            if (!seenPackages.contains("org.mozilla.firefox_beta")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta), "org.mozilla.firefox_beta", "${INPUT}", false, true);
            }
            if (!seenPackages.contains("com.opera.mini.native")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini), "com.opera.mini.native", "${INPUT}", false, true);
            }
            if (!seenPackages.contains("com.microsoft.office.excel")) {
                addExcel(context);
            }
            addGoogleSearch(context);
            return;
        }
        // In this path every resolved browser is non-default and uses the ${INPUT}${DOWN}
        // activation.
        for (int i = 0; queryIntentActivities != null && i < queryIntentActivities.size(); i++) {
            ResolveInfo resolveInfo = queryIntentActivities.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (!packageName.contains("com.opera.browser")) {
                addBrowser(resolveInfo.loadLabel(packageManager).toString(), packageName);
            }
            seenPackages.add(resolveInfo.activityInfo.applicationInfo.packageName);
        }
        if (!seenPackages.contains("com.android.chrome")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_chrome), "com.android.chrome");
        }
        if (!seenPackages.contains("org.mozilla.firefox")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_firefox), "org.mozilla.firefox");
        }
        if (!seenPackages.contains("org.mozilla.firefox_beta")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta), "org.mozilla.firefox_beta");
        }
        if (!seenPackages.contains("com.opera.mini.android")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini), "com.opera.mini.android");
        }
        addGoogleSearch(context);
        if (!seenPackages.contains("com.microsoft.office.excel")) {
            addExcel(context);
        }
    }

    /**
     * Non-default profile that sends on match; the activation appends ${DOWN} after the input.
     */
    public final boolean addBrowser(String title, String packageName) {
        return addDataModifier(title, packageName, "${INPUT}${DOWN}", false, true);
    }

    /**
     * Returns false and adds nothing when key already has a default item.
     */
    public final boolean addDataModifier(String title, String key, String activationInput, boolean isDefault, boolean sendOnMatch) {
        if (this.itemsByKey.get(key) != null) {
            return false;
        }
        DataModifierItem dataModifierItem = new DataModifierItem(title, key, isDefault);
        dataModifierItem.activate(activationInput);
        dataModifierItem.sendOnMatch = sendOnMatch;
        addItem(dataModifierItem);
        return true;
    }

    /**
     * KEYCODE_SPACE formats to "${KEY62}${BACKSPACE}${INPUT}", and Locale.US keeps the digits
     * ASCII. The profile is the default only when Excel is installed.
     */
    public final boolean addExcel(@NonNull Context context) {
        boolean isPackageInstalled = isPackageInstalled("com.microsoft.office.excel", context.getPackageManager());
        return addDataModifier(context.getString(R.string.barcodekbd_data_modifier_office_excel), "com.microsoft.office.excel", String.format(Locale.US, "${KEY%d}${BACKSPACE}${INPUT}", KeyEvent.KEYCODE_SPACE), isPackageInstalled, true);
    }

    /**
     * Adds the Google search app as a default only when it is not among the http handlers, because
     * addBrowsers has already added it as non-default when it is.
     */
    public void addGoogleSearch(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        HashSet<String> browserPackages = new HashSet<>();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = 0; i < queryIntentActivities.size(); i++) {
            browserPackages.add(queryIntentActivities.get(i).activityInfo.applicationInfo.packageName);
        }
        if (!browserPackages.contains("com.google.android.googlequicksearchbox")) {
            addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_google_search_box), "com.google.android.googlequicksearchbox", "${INPUT}", true, true);
        }
    }

    /**
     * Makes dataModifierItem the default for key, or clears the key's default when it is null.
     * The old default is demoted first, and listeners see both updates.
     */
    public final void replaceItem(String key, DataModifierItem dataModifierItem) {
        int i;
        // When previousDefault is dataModifierItem itself, it is set false and then true again,
        // and listeners see two updates.
        DataModifierItem previousDefault = (DataModifierItem) this.itemsByKey.get(key);
        if (previousDefault != null) {
            previousDefault.isDefault = false;
            for (i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onItemUpdated(previousDefault);
            }
        }
        if (dataModifierItem != null) {
            dataModifierItem.isDefault = true;
            this.itemsByKey.put(key, dataModifierItem);
            for (i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onItemUpdated(dataModifierItem);
            }
            return;
        }
        // A null item clears the key, and onKeyRemoved replaces onItemUpdated.
        this.itemsByKey.remove(key);
        for (i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onKeyRemoved(key);
        }
    }

    public final void logItems(String header) {
        LOG.logInfo(header);
        // Numbering starts at 1, and each item is logged through its toString.
        for (int i = 1; i <= this.items.size(); i++) {
            LOG.logInfo(i + ". " + this.items.get(i - 1));
        }
    }

    /**
     * Linear search that returns the first match, or null for a null id. Items sharing both key
     * and title share an id, so the earlier one wins.
     */
    public DataModifierItem findById(String id) {
        for (int i = 0; id != null && i < this.items.size(); i++) {
            DataModifierItem dataModifierItem = (DataModifierItem) this.items.get(i);
            if (dataModifierItem.getId().equals(id)) {
                return dataModifierItem;
            }
        }
        return null;
    }

    @Nullable
    public final DataModifierItem findOtherWithKey(@NonNull DataModifierItem dataModifierItem) {
        // Scans from the end, so the most recently added item with the same key is returned. The
        // identity check excludes the item itself.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            DataModifierItem other = (DataModifierItem) this.items.get(i);
            if (other != dataModifierItem && other.key.equals(dataModifierItem.key)) {
                return other;
            }
        }
        return null;
    }

    public final boolean isPackageInstalled(@NonNull String packageName, @NonNull PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Refuses only when the key is empty and no other item shares it. Otherwise the item is
     * removed. Example: A (key k, default) and B (key k); removing A makes B the default through
     * replaceItem. Removing B while A remains fires only onItemRemoved. Removing the last item
     * with a key clears that key.
     */
    public boolean removeItem(@NonNull DataModifierItem dataModifierItem) {
        String key = dataModifierItem.key;
        DataModifierItem other = findOtherWithKey(dataModifierItem);
        if (other == null && dataModifierItem.key.length() == 0) {
            return false;
        }
        this.items.remove(dataModifierItem);
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onItemRemoved(dataModifierItem);
        }
        if (dataModifierItem.isDefault || other == null) {
            replaceItem(key, other);
        }
        return true;
    }

    /**
     * The layout is a count followed by 11 values per item, in the order the JsonArrayReader
     * constructor reads them. Two items give 1 + 22 = 23 entries. A missing activation key is
     * stored as "".
     */
    public boolean save() {
        logItems("Saving items:");
        JSONArray json = new JSONArray();
        int size = this.items.size();
        json.put(size);
        for (int i = 0; i < size; i++) {
            DataModifierItem dataModifierItem = (DataModifierItem) this.items.get(i);
            json.put(dataModifierItem.title);
            json.put(dataModifierItem.activationKey != null ? dataModifierItem.activationKey.input : "");
            json.put(dataModifierItem.sendOnMatch);
            json.put(dataModifierItem.key);
            json.put(dataModifierItem.isDefault);
            json.put(dataModifierItem.charSet.ordinal());
            json.put(dataModifierItem.trimLeading);
            json.put(dataModifierItem.trimTrailing);
            json.put(dataModifierItem.displayMode.ordinal());
            json.put(dataModifierItem.source);
            json.put(dataModifierItem.enabled);
        }
        long currentTimeMillis = System.currentTimeMillis();
        this.prefs.getEditor().putLong("DATA_MODIFIER_LAST_CHANGE", currentTimeMillis);
        boolean commit = this.prefs.commit();
        StringBuilder profiles = StringUtils.newBuilder("ver7:");
        profiles.append(json.toString());
        // The timestamp is committed first, and the non-short-circuit & still runs putObject after
        // a failed commit. The result is true only when both succeed.
        return this.prefs.putObject("DATA_MODIFIER_PROFILES", profiles.toString()) & commit;
    }

    /**
     * makeDefault true makes the item the key's default. False demotes it and clears the key's
     * default, except that an empty key keeps its default and false is returned.
     */
    public boolean updateItem(@NonNull DataModifierItem dataModifierItem, boolean makeDefault) {
        int i = 0;
        String key = dataModifierItem.key;
        if (makeDefault) {
            replaceItem(key, dataModifierItem);
        } else if (key.length() == 0) {
            return false;
        } else {
            dataModifierItem.isDefault = false;
            this.itemsByKey.remove(key);
            while (i < this.listeners.size()) {
                this.listeners.get(i).onItemUpdated(dataModifierItem);
                i++;
            }
        }
        return true;
    }
}
