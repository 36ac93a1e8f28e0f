/*
 * Defines the BARCODEKBD preference set: it builds the prefixed key names, registers typed fields,
 * converts data modifier rules to and from child property groups, and upgrades older stored data.
 * The constructor itself registers no fields; create() adds them. Export turns each modifier item
 * into a KEY_RULE group, and import clears the modifier list and rebuilds it through the shared
 * rule staging object, saving after each rule. Migration works on internal preferences or on a
 * Properties file, is keyed on the stored version, and moves NFC keys to an nfcscanner_ prefix.
 */
package app.sendpolicy;

import android.content.Context;

import app.password.setup.CameraConfiguration;
import app.datamodifier.DataModifierEditorSettings;
import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierList;
import app.datamodifier.HintMode;
import app.keyinput.KeyboardMode;
import app.license.ScannerRegistry;
import app.nfc.NfcScannerSettings;
import app.preference.BasePreferenceFilter;
import app.preference.DataType;
import app.preference.LegacyPreferenceFilter;
import app.preference.PropertiesCodec;
import app.preference.ResourcePreferences;
import app.preference.ValueType;
import app.scanner.zxing.ZxingScannerPlugin;
import app.support.PropertyGroup;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferenceException;

import java.util.Properties;

public class BarcodeKbdPreference extends BasePreferenceFilter {
    public static final String KEY_RULE;
    public static final String KEY_VERSION;
    public static final String KEY_APP_VERSION;
    public static final String KEY_ANDROID_BUILD_VERSION;
    public static final String KEY_APP_SCAN_ATTEMPTS;
    public static final String KEY_ENGINE_SELECTION_COUNTER;
    public static final String KEY_TEXT_SHORTCUTS;
    public static final String KEY_POLICIES;

    public static final String KEY_OCR_SCANNER;
    public static final String KEY_OCR_SCANNER_ENABLED;

    public static final String KEY_EXTERNAL_SCANNER;
    public static final String KEY_EXTERNAL_SCANNER_ENABLED;

    public static final String KEY_BARCODE_SCANNER;
    public static final String KEY_BARCODE_SCANNER_ENABLED;

    public static final String KEY_SCAN_DEVICE;

    public static final String KEY_PERMANENT_AUTOSCAN;
    public static final String KEY_AUTOSCAN_ENABLED;
    public static final String KEY_DATA_TO_CLIPBOARD;

    public static final String KEY_TEXT_SHORTCUT_STANDARD_ID;
    public static final String KEY_SHOW_TEXT_SHORTCUT_DIALOG;

    // NFC
    public static final String KEY_NFC_SCANNER;
    public static final String KEY_NFC_SCANNER_ENABLED;
    /**
     * From here to KEY_NFC_OTHER_SEND_TAGID, the keys are not registered in create(); the two NFC
     * migration methods use them to find old values and rename them to the nfcscanner_ prefix.
     */
    public static final String KEY_NFC_VIBRATE;

    public static final String KEY_NFC_V_ENABLED;
    public static final String KEY_NFC_V_CONFIRM_NEEDED;
    public static final String KEY_NFC_V_GROUP_HEX;
    public static final String KEY_NFC_V_REVERSE_UID;
    public static final String KEY_NFC_V_DATA_BLOCK_START;
    public static final String KEY_NFC_V_DATA_BLOCK_LENGTH;
    public static final String KEY_NFC_V_REVERSE_USER_DATA;
    public static final String KEY_NFC_V_ADDRESS_FLAG;
    public static final String KEY_NFC_V_OPTION_FLAG;
    public static final String KEY_NFC_V_MULTI_BLOCK_READ;
    public static final String KEY_NFC_V_SEND_UID;

    public static final String KEY_NFC_OTHER_ENABLED;
    public static final String KEY_NFC_OTHER_CONFIRM_NEEDED;
    public static final String KEY_NFC_OTHER_GROUP_HEX;
    public static final String KEY_NFC_OTHER_REVERSE_TAGID;
    public static final String KEY_NFC_OTHER_SEND_TAGID;

    // Hardware scanner
    public static final String KEY_SEARCH;
    public static final String KEY_HARDSCANNER_AUTO_STOP;
    public static final String KEY_HARDSCANNER_NAME;
    public static final String KEY_HARDSCANNER_SCANS_DELAY;

    public static final String KEY_ZXING_BATCH_ENABLED;
    public static final String KEY_ZXING_BATCH_PAUSE;

    static {
        // Keys are derived once here through buildFieldName with the BARCODEKBD prefix, so
        // changing any argument changes the stored key, and values saved under the old key are no
        // longer read unless a migration maps them.
        KEY_RULE = buildFieldName("RULE");
        KEY_VERSION = buildFieldName("VERSION");

        KEY_APP_VERSION = buildFieldName("APP_VERSION");
        KEY_ANDROID_BUILD_VERSION = buildFieldName("ANDROID_BUILD_VERSION");
        KEY_APP_SCAN_ATTEMPTS = buildFieldName("APP_SCAN_ATTEMPTS");
        KEY_ENGINE_SELECTION_COUNTER = buildFieldName("ENGINE_SELECTION_COUNTER");
        KEY_TEXT_SHORTCUTS = buildFieldName("TEXT_SHORTCUTS");
        KEY_POLICIES = buildFieldName("POLICIES");

        // Engines
        KEY_BARCODE_SCANNER_ENABLED = buildFieldName("BARCODE_SCANNER_ENABLED");
        KEY_BARCODE_SCANNER = buildFieldName("BARCODE_SCANNER");
        KEY_OCR_SCANNER_ENABLED = buildFieldName("OCR_SCANNER_ENABLED");
        KEY_OCR_SCANNER = buildFieldName("OCR_SCANNER");
        KEY_NFC_SCANNER_ENABLED = buildFieldName("NFC_SCANNER_ENABLED");
        KEY_NFC_SCANNER = buildFieldName("NFC_SCANNER");
        KEY_EXTERNAL_SCANNER_ENABLED = buildFieldName("EXTERNAL_SCANNER_ENABLED");
        KEY_EXTERNAL_SCANNER = buildFieldName("EXTERNAL_SCANNER");

        KEY_PERMANENT_AUTOSCAN = buildFieldName("PERMANENT_AUTOSCAN");
        KEY_AUTOSCAN_ENABLED = buildFieldName("AUTOSCAN_ENABLED");
        KEY_DATA_TO_CLIPBOARD = buildFieldName("DATA_TO_CLIPBOARD");

        // Text Shortcuts
        KEY_TEXT_SHORTCUT_STANDARD_ID = buildFieldName("BARCODEKBD_TEXT_SHORTCUT_STANDARD_ID");
        KEY_SHOW_TEXT_SHORTCUT_DIALOG = buildFieldName("BARCODEKBD_SHOW_TEXT_SHORTCUT_DIALOG");

        // NFC
        KEY_NFC_VIBRATE = buildFieldName("NFC_VIBRATE");

        KEY_NFC_V_ENABLED = buildFieldName("NFC_V_ENABLED");
        KEY_NFC_V_CONFIRM_NEEDED = buildFieldName("NFC_V_CONFIRM_NEEDED");
        KEY_NFC_V_GROUP_HEX = buildFieldName("NFC_V_GROUP_HEX");
        KEY_NFC_V_REVERSE_UID = buildFieldName("NFC_V_REVERSE_UID");
        KEY_NFC_V_DATA_BLOCK_START = buildFieldName("NFC_V_DATA_BLOCK_START");
        KEY_NFC_V_DATA_BLOCK_LENGTH = buildFieldName("NFC_V_DATA_BLOCK_LENGTH");
        KEY_NFC_V_REVERSE_USER_DATA = buildFieldName("NFC_V_REVERSE_USER_DATA");
        KEY_NFC_V_ADDRESS_FLAG = buildFieldName("NFC_V_ADDRESS_FLAG");
        KEY_NFC_V_OPTION_FLAG = buildFieldName("NFC_V_OPTION_FLAG");
        KEY_NFC_V_MULTI_BLOCK_READ = buildFieldName("NFC_V_MULTI_BLOCK_READ");
        KEY_NFC_V_SEND_UID = buildFieldName("NFC_V_SEND_UID");

        KEY_NFC_OTHER_ENABLED = buildFieldName("NFC_OTHER_ENABLED");
        KEY_NFC_OTHER_CONFIRM_NEEDED = buildFieldName("NFC_OTHER_CONFIRM_NEEDED");
        KEY_NFC_OTHER_GROUP_HEX = buildFieldName("NFC_OTHER_GROUP_HEX");
        KEY_NFC_OTHER_REVERSE_TAGID = buildFieldName("NFC_OTHER_REVERSE_TAGID");
        KEY_NFC_OTHER_SEND_TAGID = buildFieldName("NFC_OTHER_SEND_TAGID");

        // Hardware scanner
        KEY_SEARCH = buildFieldName("KEY_SEARCH");
        KEY_HARDSCANNER_AUTO_STOP = buildFieldName("HARDSCANNER_AUTO_STOP");
        KEY_HARDSCANNER_NAME = buildFieldName("HARDSCANNER_NAME");
        KEY_HARDSCANNER_SCANS_DELAY = buildFieldName("HARDSCANNER_SCANS_DELAY");

        // These two keys are assigned without buildFieldName, so they carry no BARCODEKBD prefix.
        KEY_ZXING_BATCH_ENABLED = "ZXING_BATCH_ENABLED";
        KEY_ZXING_BATCH_PAUSE = "ZXING_BATCH_PAUSE";

        // Deprecated
        KEY_SCAN_DEVICE = buildFieldName("SCAN_DEVICE");
    }

    /**
     * Staging object reused for every imported rule; copyCustomPropertiesToInternal overwrites its
     * fields for each group and adds the resulting items through its list.
     */
    public DataModifierEditorSettings rule;
    /**
     * Taken from the CameraConfiguration singleton. It is fetched again before each export but not
     * before import, which clears and refills whichever list this field holds.
     */
    public DataModifierList modifiers;
    public CameraConfiguration container;
    /**
     * Passed on to NfcScannerSettings during file migration.
     */
    public Context context;

    public BarcodeKbdPreference(Context context) {
        // BarcodeKbd key prefix
        super("BARCODEKBD", KEY_VERSION, 6);

        // The version 6 passed to super above matches the "version < 6" threshold used by both
        // migrateLegacyFields overloads.
        container = CameraConfiguration.getInstance();
        modifiers = container.getDataModifierList();

        rule = new DataModifierEditorSettings(modifiers);
        this.context = context;
    }

    /**
     * Builds an instance and registers its fields in order. A PreferenceException from any
     * addField skips the remaining fields and the resource file and is only logged, and the partly
     * set up instance is still returned rather than null.
     */
    public static BarcodeKbdPreference create(Context context) {
        BarcodeKbdPreference shared = new BarcodeKbdPreference(context);
        try {
            shared.addField(KEY_APP_VERSION, DataType.DT_LONG);
            shared.addField(KEY_ENGINE_SELECTION_COUNTER, DataType.DT_INT);
            shared.addField(KEY_TEXT_SHORTCUTS, DataType.DT_STRING);

            // Data Modifiers
            shared.addField(KEY_PERMANENT_AUTOSCAN, DataType.DT_BOOLEAN);
            shared.addField(KEY_AUTOSCAN_ENABLED, DataType.DT_BOOLEAN);

            // Text Shortcuts
            shared.addField(KEY_TEXT_SHORTCUT_STANDARD_ID, DataType.DT_INT);
            // Defaults are passed as text, so true + "" yields "true" here, and false + "" below
            // yields "false".
            shared.addField(KEY_SHOW_TEXT_SHORTCUT_DIALOG, DataType.DT_BOOLEAN, true + "");

            // Hardware scanner
            shared.addField(KEY_SEARCH, DataType.DT_BOOLEAN, false + "");
            shared.addField(KEY_HARDSCANNER_AUTO_STOP, DataType.DT_INT);
            shared.addField(KEY_HARDSCANNER_NAME, DataType.DT_STRING);
            shared.addField(KEY_HARDSCANNER_SCANS_DELAY, DataType.DT_INT);

            shared.addField(KEY_DATA_TO_CLIPBOARD, DataType.DT_BOOLEAN);
            shared.addField(KEY_BARCODE_SCANNER_ENABLED, DataType.DT_BOOLEAN);

            shared.addField(KEY_BARCODE_SCANNER, DataType.DT_STRING);
            shared.addField(KEY_OCR_SCANNER_ENABLED, DataType.DT_BOOLEAN);
            shared.addField(KEY_OCR_SCANNER, DataType.DT_STRING);
            shared.addField(KEY_NFC_SCANNER_ENABLED, DataType.DT_BOOLEAN);

            shared.addField(KEY_NFC_SCANNER, DataType.DT_STRING);
            shared.addField(KEY_EXTERNAL_SCANNER_ENABLED, DataType.DT_BOOLEAN);
            shared.addField(KEY_EXTERNAL_SCANNER, DataType.DT_STRING);

            // isPrimitive() is false for a class, so these fields are never added
            if (ZxingScannerPlugin.class.isPrimitive()) {
                shared.addField(KEY_ZXING_BATCH_ENABLED, DataType.DT_BOOLEAN);
                shared.addField(KEY_ZXING_BATCH_PAUSE, DataType.DT_LONG);
            }

            // Registered after every field has been added.
            shared.registerResourceFile(R.xml.keyboard_preferences);
        } catch (PreferenceException e) {
            getLogger().logError(e.getMessage(), null);
        }
        return shared;
    }

    /**
     * Delegates with the fixed BARCODEKBD prefix; the static block builds every prefixed key
     * through this method.
     */
    public static String buildFieldName(String fieldName) {
        return BasePreferenceFilter.buildFieldName("BARCODEKBD", fieldName);
    }

    /**
     * Moves one value in internal preferences from its BARCODEKBD key to the nfcscanner_ name; for
     * example, a key BARCODEKBD.NFC_VIBRATE would become nfcscanner_NFC_VIBRATE. If the key lacks
     * "BARCODEKBD.", replace leaves it unchanged, and if the old key is absent, nothing is written
     * in either case and only a warning is logged.
     */
    public final void migrateNfcField(ResourcePreferences internal, String oldName) {
        String newName = oldName.replace("BARCODEKBD.", "nfcscanner_");
        if (newName.equals(oldName)) {
            logger.logWarning("Could not migrate NFC Scanner field: " + oldName + " (newName == prefName)", null);
        } else if (!internal.preferences.contains(oldName)) {
            logger.logWarning("Could not migrate NFC Scanner field: " + oldName + " (old pref doesn't exist)", null);
        } else {
            // Vibrate and the two block numbers are copied as raw strings through putObject. Every
            // other NFC key is read as a boolean that defaults to false and is written back as a
            // boolean.
            if (oldName.equals(KEY_NFC_VIBRATE) || oldName.equals(KEY_NFC_V_DATA_BLOCK_START) || oldName.equals(KEY_NFC_V_DATA_BLOCK_LENGTH)) {
                internal.putObject(newName, internal.preferences.getString(oldName, null));
            } else {
                internal.putBooleanValue(newName, internal.getBooleanOrDefault(oldName, Boolean.FALSE));
            }
            // The old key is removed through the editor and committed only after the new value has
            // been put.
            internal.getEditor().remove(oldName);
            internal.commit();
        }
    }

    /**
     * File counterpart of migrateNfcField. It reads from file, writes the PropertiesCodec-encoded
     * value into props under the new name and never removes the old key from file. The same
     * unchanged-name check and presence check guard the copy.
     */
    public final void copyNfcField(Properties file, Properties props, String oldName) {
        String newName = oldName.replace("BARCODEKBD.", "nfcscanner_");
        if (newName.equals(oldName)) {
            logger.logWarning("Could not migrate NFC Scanner field: " + oldName + " (newName == prefName)", null);
        } else if (!file.containsKey(oldName)) {
            logger.logWarning("Could not migrate NFC Scanner field: " + oldName + " (old pref doesn't exist)", null);
        } else {
            // Same split as the internal migration: three keys are encoded as STRING, and the rest
            // as BOOLEAN from their raw text.
            if (oldName.equals(KEY_NFC_VIBRATE) || oldName.equals(KEY_NFC_V_DATA_BLOCK_START) || oldName.equals(KEY_NFC_V_DATA_BLOCK_LENGTH)) {
                props.setProperty(newName, PropertiesCodec.encode(ValueType.STRING, file.getProperty(oldName)));
            } else {
                props.setProperty(newName, PropertiesCodec.encode(ValueType.BOOLEAN, file.getProperty(oldName)));
            }
        }
    }

    /**
     * Exports each modifier item as a child group named KEY_RULE, in list order. The property
     * names do not match the item fields they carry, but copyCustomPropertiesToInternal reads each
     * name back into the same field. For example, RULE_DEFAULT_LAYOUT_SHIFTED holds trimLeading
     * and RULE_ENABLE_AUTOSCAN holds trimTrailing.
     */
    @Override
    public void copyCustomPropertiesToFile(ResourcePreferences internal, PropertyGroup shared) {
        modifiers = container.getDataModifierList();

        for (int index = 0; index < modifiers.items.size(); index++) {
            PropertyGroup parent = new PropertyGroup();
            DataModifierItem item = (DataModifierItem) modifiers.items.get(index);

            parent.name = KEY_RULE;
            parent.properties.setProperty("RULE_NAME", item.title);
            parent.properties.setProperty("RULE_APP", item.key);
            // A missing activation key is exported as an empty string, which the import later
            // passes to activate().
            parent.properties.setProperty("RULE_RULE", item.activationKey != null ? item.activationKey.input : "");
            parent.properties.setProperty("RULE_SENDDATA_KEY_BY_KEY", String.valueOf(item.sendOnMatch));
            parent.properties.setProperty("RULE_ESCAPE_UNKNOWN_KEYSTROKES", String.valueOf(item.enabled));
            parent.properties.setProperty("RULE_DEFAULT_LAYOUT", String.valueOf(item.charSet));
            parent.properties.setProperty("RULE_DEFAULT_LAYOUT_SHIFTED", String.valueOf(item.trimLeading));
            parent.properties.setProperty("RULE_ENABLE_AUTOSCAN", String.valueOf(item.trimTrailing));
            // The display mode is stored by ordinal, so reordering the HintMode constants changes
            // which mode an exported rule restores to.
            parent.properties.setProperty("RULE_AUTOSCAN_TYPE", String.valueOf(item.displayMode.ordinal()));
            parent.properties.setProperty("RULE_AUTOSCAN_TEXT", item.source);
            parent.properties.setProperty("RULE_DEFAULT", String.valueOf(item.isDefault));

            shared.children.add(parent);
        }
    }

    /**
     * Rebuilds the modifier list from the KEY_RULE child groups and skips every other child. The
     * list is cleared first, so a PreferenceException aborts the loop and leaves only the rules
     * loaded before it. Such an exception comes from a blank RULE_NAME, an unknown layout name or
     * a non-numeric type. Each rule passes through the shared rule object, whose field names are
     * shuffled relative to the file keys, and then into a new DataModifierItem, which reverses
     * copyCustomPropertiesToFile.
     */
    @Override
    public void copyCustomPropertiesToInternal(PropertyGroup shared, ResourcePreferences internal) throws PreferenceException {
        modifiers.items.clear();
        modifiers.itemsByKey.clear();

        for (int i = 0; i < shared.getChildCount(); i++) {
            PropertyGroup group = shared.getChild(i);
            if (group.name == null || !group.name.equals(KEY_RULE)) {
                continue;
            }

            Properties props = group.properties;
            String title = props.getProperty("RULE_NAME", "");
            boolean isDefault;
            {
                boolean ready;
                DataModifierEditorSettings source = rule;
                // A null or whitespace-only name throws. A missing RULE_NAME yields the default
                // "", so it throws as well.
                if (title == null || title.trim().length() == 0) {
                    throw new PreferenceException("RULE_NAME", title, null);
                }
                source.title = title;
                String key = props.getProperty("RULE_APP", "");
                source.key = key;
                String ruleText = props.getProperty("RULE_RULE", "");
                source.summary = ruleText;
                String sendKeyByKey = props.getProperty("RULE_SENDDATA_KEY_BY_KEY", "");
                source.trimLeading = source.parseBoolean("RULE_SENDDATA_KEY_BY_KEY", sendKeyByKey);
                String escapeUnknownKeystrokes = props.getProperty("RULE_ESCAPE_UNKNOWN_KEYSTROKES", "");
                source.trimTrailing = source.parseBoolean("RULE_ESCAPE_UNKNOWN_KEYSTROKES", escapeUnknownKeystrokes);
                String charSet = props.getProperty("RULE_DEFAULT_LAYOUT", "");
                try {
                    // valueOf needs the exact enum constant name; an empty or misspelled layout
                    // becomes a PreferenceException carrying the bad text.
                    source.charSet = KeyboardMode.valueOf(charSet);
                } catch (IllegalArgumentException e) {
                    throw new PreferenceException("RULE_DEFAULT_LAYOUT", charSet, e);
                }
                String defaultLayoutShifted = props.getProperty("RULE_DEFAULT_LAYOUT_SHIFTED", "");
                // A plain equals check: only the exact text "true" gives true, and a missing key
                // reads as false instead of going through parseBoolean.
                source.sendOnMatch = defaultLayoutShifted.equals("true");
                String enableAutoscan = props.getProperty("RULE_ENABLE_AUTOSCAN", "");
                source.hasDefault = source.parseBoolean("RULE_ENABLE_AUTOSCAN", enableAutoscan);
                String autoscanType = props.getProperty("RULE_AUTOSCAN_TYPE", "");
                int hintIndex;
                try {
                    // A missing type yields "", which fails parseInt and throws, so every rule
                    // needs a numeric type; a value such as -1 parses and is then reset to 0
                    // below.
                    hintIndex = Integer.parseInt(autoscanType);
                } catch (NumberFormatException e) {
                    throw new PreferenceException("RULE_AUTOSCAN_TYPE", autoscanType, e);
                }
                // Out-of-range ordinals fall back to the first mode
                if (hintIndex < 0 || hintIndex >= HintMode.values().length) {
                    hintIndex = 0;
                }
                source.displayMode = HintMode.values()[hintIndex];
                String autoscanText = props.getProperty("RULE_AUTOSCAN_TEXT", "");
                source.source = autoscanText;
                // Boolean.parseBoolean turns anything other than "true" (ignoring case), including
                // a missing value, into false.
                isDefault = Boolean.parseBoolean(props.getProperty("RULE_DEFAULT", "false"));
                if (source.title != null && source.summary != null) {
                    DataModifierList list = source.list;
                    // The item is added to the list before its fields are filled and before
                    // activation. If activate() fails, updateItem is skipped and only an info
                    // message is logged.
                    DataModifierItem item = new DataModifierItem(source.title, source.key, true);
                    list.addItem(item);
                    item.sendOnMatch = source.trimLeading;
                    item.enabled = source.trimTrailing;
                    item.charSet = source.charSet;
                    item.trimLeading = source.sendOnMatch;
                    item.source = source.source;
                    item.displayMode = source.displayMode;
                    item.trimTrailing = source.hasDefault;
                    boolean success = item.activate(source.summary);
                    if (success) {
                        source.list.updateItem(item, isDefault);
                    } else {
                        TApplication.logInfo("Invalid command " + source.summary);
                    }
                    ready = success;
                } else {
                    ready = false;
                }
                // Because || short-circuits, save() runs only for rules that activated. A failed
                // activation or failed save logs an error, and the loop goes on with the remaining
                // groups.
                if (!ready || !this.modifiers.save()) {
                    logger.logError("Cannot load data modifier '" + props.getProperty("RULE_NAME", "") + "'.", null);
                }
            }
        }
    }

    /**
     * Upgrades internal preferences by stored version. Below 1, the four hardware scanner keys are
     * taken over from their old names. For any version other than -1 below 6, the NFC keys move to
     * the nfcscanner_ prefix, the barcode scanner is set to "zxing", and an old
     * ZXING_CAMERA_SCANNER value may become the external scanner. For example, version 0 runs both
     * blocks, version 3 runs only the second, and version -1 runs only the first.
     */
    @Override
    public void migrateLegacyFields(ResourcePreferences internal) {
        int version = readPreferenceVersion(internal);
        if (version < 1) {
            replaceLegacyField(internal, KEY_SEARCH, "BARCODEKBD_KEY_SEARCH");
            replaceLegacyField(internal, KEY_HARDSCANNER_AUTO_STOP, "HARDSCANNER_AUTO_STOP");
            replaceLegacyField(internal, KEY_HARDSCANNER_NAME, "HARDSCANNER_NAME");
            replaceLegacyField(internal, KEY_HARDSCANNER_SCANS_DELAY, "HARDSCANNER_SCANS_DELAY");
        }

        if (version != -1 && version < 6) {
            migrateNfcField(internal, KEY_NFC_VIBRATE);
            migrateNfcField(internal, KEY_NFC_V_ENABLED);
            migrateNfcField(internal, KEY_NFC_V_CONFIRM_NEEDED);
            migrateNfcField(internal, KEY_NFC_V_GROUP_HEX);
            migrateNfcField(internal, KEY_NFC_V_REVERSE_UID);
            migrateNfcField(internal, KEY_NFC_V_DATA_BLOCK_START);
            migrateNfcField(internal, KEY_NFC_V_DATA_BLOCK_LENGTH);
            migrateNfcField(internal, KEY_NFC_V_REVERSE_USER_DATA);
            migrateNfcField(internal, KEY_NFC_V_ADDRESS_FLAG);
            migrateNfcField(internal, KEY_NFC_V_OPTION_FLAG);
            migrateNfcField(internal, KEY_NFC_V_MULTI_BLOCK_READ);
            migrateNfcField(internal, KEY_NFC_V_SEND_UID);

            migrateNfcField(internal, KEY_NFC_OTHER_ENABLED);
            migrateNfcField(internal, KEY_NFC_OTHER_CONFIRM_NEEDED);
            migrateNfcField(internal, KEY_NFC_OTHER_GROUP_HEX);
            migrateNfcField(internal, KEY_NFC_OTHER_REVERSE_TAGID);
            migrateNfcField(internal, KEY_NFC_OTHER_SEND_TAGID);

            internal.putObject(KEY_BARCODE_SCANNER, "zxing");

            String scanner = internal.preferences.getString("ZXING_CAMERA_SCANNER", null);
            // The old camera value is adopted only if it contains '@' and names an entry in the
            // ScannerRegistry scanners map; otherwise it is just removed below.
            if (scanner != null && scanner.contains("@") && ScannerRegistry.getInstance().scanners.get(scanner) != null) {
                internal.putBoolean2(KEY_EXTERNAL_SCANNER_ENABLED, true);
                internal.putObject(KEY_EXTERNAL_SCANNER, scanner);
            }
            // Both old keys are removed whether or not the scanner was adopted, and all changes
            // are then committed together.
            internal.remove2(KEY_SCAN_DEVICE);
            internal.getEditor().remove("ZXING_CAMERA_SCANNER");
            internal.commit();
        }
    }

    /**
     * Same upgrade for a Properties file, with these differences. The NFC block runs for any
     * version below 6, including -1. NFC values are copied into a new group and handed to
     * NfcScannerSettings instead of being renamed in place. The barcode, OCR and NFC engines are
     * all switched on instead of the barcode scanner name being set.
     */
    @Override
    public void migrateLegacyFields(Properties file) {
        int version = readPreferenceVersion(file);
        if (version < 1) {
            replaceLegacyField(file, KEY_SEARCH, "BARCODEKBD_KEY_SEARCH");
            replaceLegacyField(file, KEY_HARDSCANNER_AUTO_STOP, "HARDSCANNER_AUTO_STOP");
            replaceLegacyField(file, KEY_HARDSCANNER_NAME, "HARDSCANNER_NAME");
            replaceLegacyField(file, KEY_HARDSCANNER_SCANS_DELAY, "HARDSCANNER_SCANS_DELAY");
        }

        if (version < 6) {
            LegacyPreferenceFilter filter = new NfcScannerSettings(context);
            PropertyGroup shared = new PropertyGroup();
            Properties props = shared.properties;

            copyNfcField(file, props, KEY_NFC_VIBRATE);
            copyNfcField(file, props, KEY_NFC_V_ENABLED);
            copyNfcField(file, props, KEY_NFC_V_CONFIRM_NEEDED);
            copyNfcField(file, props, KEY_NFC_V_GROUP_HEX);
            copyNfcField(file, props, KEY_NFC_V_REVERSE_UID);
            copyNfcField(file, props, KEY_NFC_V_DATA_BLOCK_START);
            copyNfcField(file, props, KEY_NFC_V_DATA_BLOCK_LENGTH);
            copyNfcField(file, props, KEY_NFC_V_REVERSE_USER_DATA);
            copyNfcField(file, props, KEY_NFC_V_ADDRESS_FLAG);
            copyNfcField(file, props, KEY_NFC_V_OPTION_FLAG);
            copyNfcField(file, props, KEY_NFC_V_MULTI_BLOCK_READ);
            copyNfcField(file, props, KEY_NFC_V_SEND_UID);

            copyNfcField(file, props, KEY_NFC_OTHER_ENABLED);
            copyNfcField(file, props, KEY_NFC_OTHER_CONFIRM_NEEDED);
            copyNfcField(file, props, KEY_NFC_OTHER_GROUP_HEX);
            copyNfcField(file, props, KEY_NFC_OTHER_REVERSE_TAGID);
            copyNfcField(file, props, KEY_NFC_OTHER_SEND_TAGID);

            // The collected nfcscanner_ values go to the NFC settings filter, while the BARCODEKBD
            // NFC keys stay in file.
            filter.fromFileToInternal(shared, null);

            file.setProperty(KEY_BARCODE_SCANNER_ENABLED, "true");
            file.setProperty(KEY_OCR_SCANNER_ENABLED, "true");
            file.setProperty(KEY_NFC_SCANNER_ENABLED, "true");

            String scanner = file.getProperty("ZXING_CAMERA_SCANNER", null);
            if (scanner != null && scanner.contains("@") && ScannerRegistry.getInstance().scanners.get(scanner) != null) {
                file.setProperty(KEY_EXTERNAL_SCANNER_ENABLED, "true");
                file.setProperty(KEY_EXTERNAL_SCANNER, scanner);
            }
            file.remove(KEY_SCAN_DEVICE);
            file.remove("ZXING_CAMERA_SCANNER");
        }
    }
}
