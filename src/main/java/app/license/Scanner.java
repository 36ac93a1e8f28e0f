package app.license;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.scan.ui.ScanResultHandler;
import app.preference.PreferenceFilter;

import java.util.EnumSet;

/**
 * Contract for a scan source that the registry and UI can list, sort by label, filter by
 * capability and run. In ZxingScanner, startScan keeps the result handler and launches the scan.
 * The outcome arrives only when the host activity forwards its result to onActivityResult, which
 * returns whether the result belonged to that scanner.
 */
public interface Scanner {

	public void clearListener();


	public Drawable getIcon(final Context context);


	public String getSummary(final Context context);

	public String getDescription(final Context context);

	/**
	 * ScannerRegistry filters with containsAll on this set, comparing it to sets of
	 * ScannerCapability values.
	 */
	public  EnumSet getCapabilities();

	public Intent getSettingsIntent(final Context context);

	public void prepare(final Context context, final Object listener);


	public void startScan(final Context context, final Object data, final ScanResultHandler scanResultHandler);


	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data);
	public String getId();

	public String getLabel(final Context context);


	public boolean isSelectable();

	public PreferenceFilter createSettingsView(Context context);

	public boolean requiresSetup();
}
