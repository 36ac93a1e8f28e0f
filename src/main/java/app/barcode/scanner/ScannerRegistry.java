/*
 * Keeps the list of selectable scanners: entries in scannerMap plus external activities found by
 * an intent query for the ZXing SCAN action, sorted with intent scanners last and then by name.
 * The constructor starts the query; onResult stores the found items and rebuilds the list along
 * with the names and keys arrays. Rebuilds and key lookups synchronize on the registry, as does
 * ScannerPreferences.getScanner.
 */
package app.barcode.scanner;

import android.content.Context;

import app.resolver.ActivityQueryTask;
import app.resolver.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScannerRegistry implements Comparator, ResultListener
{
  public static ScannerRegistry instance;
  public IntentScannerFactory factory;
  /**
   * Merged into scanners on every rebuild.
   */
  public Map scannerMap = new HashMap();
  public List externalScanners = null;
  public List scanners = new ArrayList();
  public String[] names = null;
  public String[] keys = null;

  public ScannerRegistry(Context context)
  {
    this.factory = ((IntentScannerFactory)ActivityQueryTask.newInstance(IntentScannerFactory.class, context, this));
    // This registry is passed as the listener, so query results arrive through
    // onResult.
    this.factory.start("com.google.zxing.client.android.SCAN", false);
  }

  @Override
  public void onResult(List results)
  {
    ArrayList found = new ArrayList();
    // Each result must be an IntentScanner; any other type throws ClassCastException here.
    for (Object object : results)
      found.add((IntentScanner)object);
    this.externalScanners = found;
    // Rebuilds the sorted list so the found scanners become selectable.
    restartPreview();
  }

  public void updateNamesAndKeys()
  {
    int count = this.scanners.size();
    String[] names = new String[count];
    // names and keys are index-aligned with scanners and are replaced whole, never edited in
    // place.
    String[] keys = new String[this.scanners.size()];
    for (int i = 0; i < count; i++)
    {
      names[i] = ((BarcodeScanner)this.scanners.get(i)).getName();
      keys[i] = ((BarcodeScanner)this.scanners.get(i)).getKey();
    }
    this.names = names;
    this.keys = keys;
  }

  public void restartPreview()
  {
    synchronized (this)
    {
      this.scanners.clear();
      this.scanners.addAll(this.scannerMap.values());
      if (this.externalScanners != null)
        this.scanners.addAll(this.externalScanners);

      // Sorted with compare, so index 0 is the first non-intent scanner by name when one exists.
      Collections.sort(this.scanners, this);

      updateNamesAndKeys();
    }
  }

  @Override
  public int compare(Object a, Object b)
  {
    BarcodeScanner first = (BarcodeScanner)a;
    BarcodeScanner second = (BarcodeScanner)b;

    // Example: an IntentScanner against any other scanner returns 1; two of the same kind compare
    // by name, so A sorts before B.
    boolean firstIsIntent = first instanceof IntentScanner;
    boolean secondIsIntent = second instanceof IntentScanner;

    // intent based scanners are sorted after all others
    if ((firstIsIntent) && (!secondIsIntent))
      return 1;
    if ((!firstIsIntent) && (secondIsIntent))
      return -1;

    return first.getName().compareTo(second.getName());
  }

  public BarcodeScanner findByKey(String key)
  {
    synchronized (this)
    {
      BarcodeScanner barcodeScanner = null;
      // A null key returns null; with duplicate keys the first in sorted order wins.
      if (key != null)
        for (Iterator iterator = this.scanners.iterator(); iterator.hasNext(); )
        {
          BarcodeScanner scanner = (BarcodeScanner)iterator.next();
          if (scanner.getKey().equals(key))
          {
            barcodeScanner = scanner;
            break;
          }
        }
      return barcodeScanner;
    }
  }
}
