package app.datamodifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.LogManager;
import app.logging.Logger;
import app.preference.PreferenceStore;
import app.preference.ResourcePreferences;
import app.support.StringUtils;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Profiles in insertion order, plus a map from each key to its single default item. Listeners are
 * told of every change.
 */
public class DataModifierList {
    public static Logger LOG = LogManager.getLogger("ExampleCo DataModifierList");
    public int version;
    public HashMap itemsByKey;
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
     * A default item also becomes the key's entry in itemsByKey, which demotes the previous
     * default.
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
     * Adds a profile for each app that handles http VIEW intents, then fixed browser fallbacks,
     * Google search and Excel. addDataModifier skips only keys that already have a default item.
     */
    public final void addBrowsers(Context context, int i) {
        PackageManager packageManager = context.getPackageManager();
        HashSet hashSet = new HashSet();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")), 65536);
        // When i is 7 and the stored version is 4 or later, profiles send plain ${INPUT} and Chrome becomes default
        // if installed. Otherwise addBrowser is used.
        if (i == 7 && this.version >= 4) {
            for (int i2 = 0; queryIntentActivities != null && i2 < queryIntentActivities.size(); i2++) {
                ResolveInfo resolveInfo = queryIntentActivities.get(i2);
                String str = resolveInfo.activityInfo.applicationInfo.packageName;
                // Substring match: any package name containing this string takes this branch.
                if (str.contains("com.android.chrome")) {
                    boolean isPackageInstalled = isPackageInstalled(str, packageManager);
                    addDataModifier(resolveInfo.loadLabel(packageManager).toString(), str, "${INPUT}", isPackageInstalled, true);
                } else if (!str.contains("com.opera.browser")) {
                    addDataModifier(resolveInfo.loadLabel(packageManager).toString(), str, "${INPUT}", false, true);
                }
                // Every resolved package is recorded so that the fallbacks below skip it.
                hashSet.add(resolveInfo.activityInfo.applicationInfo.packageName);
            }
            // Fallbacks are added even for apps that are not installed. Of these, only Chrome can
            // become default, and only when installed.
            if (!hashSet.contains("com.android.chrome")) {
                boolean isPackageInstalled2 = isPackageInstalled("com.android.chrome", packageManager);
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_chrome), "com.android.chrome", "${INPUT}", isPackageInstalled2, true);
            }
            if (!hashSet.contains("org.mozilla.firefox")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_firefox), "org.mozilla.firefox", "${INPUT}", false, true);
            }
            if (!hashSet.contains("org.mozilla.firefox_beta")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta), "org.mozilla.firefox_beta", "${INPUT}", false, true);
            }
            if (!hashSet.contains("com.opera.mini.native")) {
                addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini), "com.opera.mini.native", "${INPUT}", false, true);
            }
            if (!hashSet.contains("com.microsoft.office.excel")) {
                addExcel(context);
            }
            // In this branch Excel is added before Google search, so the list order differs from
            // the other branch.
            addGoogleSearch(context);
            return;
        }
        for (int i3 = 0; queryIntentActivities != null && i3 < queryIntentActivities.size(); i3++) {
            ResolveInfo resolveInfo2 = queryIntentActivities.get(i3);
            String str2 = resolveInfo2.activityInfo.applicationInfo.packageName;
            if (!str2.contains("com.opera.browser")) {
                addBrowser(resolveInfo2.loadLabel(packageManager).toString(), str2);
            }
            hashSet.add(resolveInfo2.activityInfo.applicationInfo.packageName);
        }
        if (!hashSet.contains("com.android.chrome")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_chrome), "com.android.chrome");
        }
        if (!hashSet.contains("org.mozilla.firefox")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_firefox), "org.mozilla.firefox");
        }
        if (!hashSet.contains("org.mozilla.firefox_beta")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta), "org.mozilla.firefox_beta");
        }
        // This branch checks com.opera.mini.android, while the other checks com.opera.mini.native.
        if (!hashSet.contains("com.opera.mini.android")) {
            addBrowser(context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini), "com.opera.mini.android");
        }
        addGoogleSearch(context);
        if (!hashSet.contains("com.microsoft.office.excel")) {
            addExcel(context);
        }
    }

    /**
     * Browser profile that sends ${INPUT}${DOWN}. It is never default and is sent on match.
     */
    public final boolean addBrowser(String str, String str2) {
        return addDataModifier(str, str2, "${INPUT}${DOWN}", false, true);
    }

    /**
     * Returns false and adds nothing when str2 already has a default item. str3 is the activation
     * input, z the default flag and z2 sendOnMatch.
     */
    public final boolean addDataModifier(String str, String str2, String str3, boolean z, boolean z2) {
        if (this.itemsByKey.get(str2) != null) {
            return false;
        }
        DataModifierItem dataModifierItem = new DataModifierItem(str, str2, z);
        dataModifierItem.activate(str3);
        dataModifierItem.sendOnMatch = z2;
        addItem(dataModifierItem);
        return true;
    }

    public final boolean addExcel(@NonNull Context context) {
        boolean isPackageInstalled = isPackageInstalled("com.microsoft.office.excel", context.getPackageManager());
        // Builds "${KEY62}${BACKSPACE}${INPUT}". Excel is default only when it is installed.
        return addDataModifier(context.getString(R.string.barcodekbd_data_modifier_office_excel), "com.microsoft.office.excel", String.format(Locale.US, "${KEY%d}${BACKSPACE}${INPUT}", 62), isPackageInstalled, true);
    }

    /**
     * Adds the Google search box as default, installed or not, unless that package already handles
     * http VIEW intents.
     */
    public void addGoogleSearch(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        HashSet<String> hashSet = new HashSet<>();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")), 65536);
        for (int i = 0; i < queryIntentActivities.size(); i++) {
            hashSet.add(queryIntentActivities.get(i).activityInfo.applicationInfo.packageName);
        }
        if (!hashSet.contains("com.google.android.googlequicksearchbox")) {
            addDataModifier(context.getString(R.string.barcodekbd_data_modifier_browser_google_search_box), "com.google.android.googlequicksearchbox", "${INPUT}", true, true);
        }
    }

    /**
     * Makes dataModifierItem the default for key str, or clears the key's default when it is null.
     * The old default is demoted first, and listeners see both updates.
     */
    public final void replaceItem(String str, DataModifierItem dataModifierItem) {
        int i;
        DataModifierItem findOtherWithKey = (DataModifierItem) this.itemsByKey.get(str);
        if (findOtherWithKey != null) {
            findOtherWithKey.isDefault = false;
            for (i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onItemUpdated(findOtherWithKey);
            }
        }
        if (dataModifierItem != null) {
            dataModifierItem.isDefault = true;
            this.itemsByKey.put(str, dataModifierItem);
            for (i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onItemUpdated(dataModifierItem);
            }
            return;
        }
        // With no replacement, the key loses its default and listeners get onKeyRemoved.
        this.itemsByKey.remove(str);
        for (i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onKeyRemoved(str);
        }
    }

    public final void logItems(String str) {
        LOG.logInfo(str);
        // Numbered from 1 for the log only.
        for (int i = 1; i <= this.items.size(); i++) {
            LOG.logInfo(i + ". " + this.items.get(i - 1));
        }
    }

    /**
     * Linear search by getId(). A null id returns null.
     */
    public DataModifierItem findById(String str) {
        for (int i = 0; str != null && i < this.items.size(); i++) {
            DataModifierItem dataModifierItem = (DataModifierItem) this.items.get(i);
            if (dataModifierItem.getId().equals(str)) {
                return dataModifierItem;
            }
        }
        return null;
    }

    @Nullable
    public final DataModifierItem findOtherWithKey(@NonNull DataModifierItem dataModifierItem) {
        // Scans from the end, so a later item with the same key is found first.
        for (int size = this.items.size() - 1; size >= 0; size--) {
            DataModifierItem dataModifierItem2 = (DataModifierItem) this.items.get(size);
            if (dataModifierItem2 != dataModifierItem && dataModifierItem2.key.equals(dataModifierItem.key)) {
                return dataModifierItem2;
            }
        }
        return null;
    }

    public final boolean isPackageInstalled(@NonNull String str, @NonNull PackageManager packageManager) {
        try {
            // Flags 0, because only existence matters. NameNotFoundException means the package is
            // not installed.
            packageManager.getPackageInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Returns false and keeps the item when it is the only one with an empty key.
     */
    public boolean removeItem(@NonNull DataModifierItem dataModifierItem) {
        String str = dataModifierItem.key;
        DataModifierItem findOtherWithKey = findOtherWithKey(dataModifierItem);
        if (findOtherWithKey == null && dataModifierItem.key.length() == 0) {
            return false;
        }
        this.items.remove(dataModifierItem);
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onItemRemoved(dataModifierItem);
        }
        // A removed default hands its key to another item with that key. If none is left, the
        // key's default is cleared.
        if (dataModifierItem.isDefault || findOtherWithKey == null) {
            replaceItem(str, findOtherWithKey);
        }
        return true;
    }

    /**
     * Format is "ver7:" followed by a JSON array: the item count, then 11 values per item in the
     * order the JSON constructor reads them. For example, 2 items give 23 elements.
     */
    public boolean save() {
        logItems("Saving items:");
        JSONArray jSONArray = new JSONArray();
        int size = this.items.size();
        jSONArray.put(size);
        for (int i = 0; i < size; i++) {
            DataModifierItem dataModifierItem = (DataModifierItem) this.items.get(i);
            jSONArray.put(dataModifierItem.title);
            String str = "";
            // An item without a valid activation key is stored with an empty activation string.
            jSONArray.put(dataModifierItem.activationKey != null ? dataModifierItem.activationKey.input : str);
            jSONArray.put(dataModifierItem.sendOnMatch);
            jSONArray.put(dataModifierItem.key);
            jSONArray.put(dataModifierItem.isDefault);
            jSONArray.put(dataModifierItem.charSet.ordinal());
            jSONArray.put(dataModifierItem.trimLeading);
            jSONArray.put(dataModifierItem.trimTrailing);
            jSONArray.put(dataModifierItem.displayMode.ordinal());
            jSONArray.put(dataModifierItem.source);
            jSONArray.put(dataModifierItem.enabled);
        }
        PreferenceStore store = this.prefs;
        long currentTimeMillis = System.currentTimeMillis();
        store.getEditor().putLong("DATA_MODIFIER_LAST_CHANGE", currentTimeMillis);
        boolean commit = store.commit();
        StringBuilder q = StringUtils.newBuilder("ver7:");
        q.append(jSONArray.toString());
        // Non-short-circuit &, so the profiles are written even if the timestamp commit failed.
        // Returns true only when both succeed.
        return this.prefs.putObject("DATA_MODIFIER_PROFILES", q.toString()) & commit;
    }

    /**
     * z true makes the item the key's default. False demotes it and clears the key's default,
     * except that an empty key keeps its default and false is returned.
     */
    public boolean updateItem(@NonNull DataModifierItem dataModifierItem, boolean z) {
        int i = 0;
        String str = dataModifierItem.key;
        if (z) {
            replaceItem(str, dataModifierItem);
        } else if (str.length() == 0) {
            return false;
        } else {
            dataModifierItem.isDefault = false;
            this.itemsByKey.remove(str);
            while (i < this.listeners.size()) {
                this.listeners.get(i).onItemUpdated(dataModifierItem);
                i++;
            }
        }
        return true;
    }
}
