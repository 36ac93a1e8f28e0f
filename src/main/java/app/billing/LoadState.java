/*
 * Progress of a license load, ordered from NoFile to DataLoaded.
 */
package app.billing;

public enum LoadState
{
  NoFile,
  Synchronized,
  Parsed,
  DataLoaded;
}
