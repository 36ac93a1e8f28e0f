package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Toast;

import app.license.moas.MoasLicense2;
import app.license.moas.MoasResponse;
import app.license.moas.MoasResponse2;
import app.support.CancelClickListener;
import app.support.DownloadStoragePaths;
import app.support.ImportActivityListener;
import app.support.StoragePaths;

import com.android.billingclient.api.BillingResult;
import com.milerio.android.barcodekbd.demo.R;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers for files, URIs, intents, server responses and value parsing.
 */
public final class AppUtils {

  /** Copy the content of {@link Uri} to a {@link File}. */
  public static void copyUriToFile(Context context, Uri uri, File dstFile) throws IOException {
    InputStream iStream;

    // Only content and file URIs are accepted; any other scheme throws IOException.
    String scheme = uri.getScheme();

    if ("content".equals(scheme)) {
      iStream = context.getContentResolver().openInputStream(uri);
    } else if ("file".equals(scheme)) {
      if (uri.getPath() == null) {
        throw new IOException("Invalid file uri");
      }
      File file = new File(uri.getPath());
      iStream = new FileInputStream(file);
    } else {
      throw new IOException("Unknown scheme");
    }
    // copyStream closes both streams when it finishes.
    copyStreamToFile(iStream, dstFile);
  }

  /** Copy stream to a file; the input stream is closed even when the file cannot be opened. */
  private static void copyStreamToFile(InputStream iStream, File dstFile) throws IOException {
    OutputStream oStream;
    try {
      oStream = new FileOutputStream(dstFile);
    } catch (IOException ex) {
      if (iStream != null) {
        try {
          iStream.close();
        } catch (IOException ignored) {
        }
      }
      throw ex;
    }
    copyStream(iStream, oStream);
  }

  /** Copy stream. */
  public static void copyStream(InputStream iStream, OutputStream oStream) throws IOException {
    // Copies in 1024-byte chunks until read returns 0 or less. Both streams are closed even when
    // copying fails, and errors raised while closing are ignored.
    try {
      // Copy data
      byte[] buf = new byte[1024];
      int len;
      while ((len = iStream.read(buf)) > 0) {
        oStream.write(buf, 0, len);
      }
    } finally {
      if (iStream != null) {
        try {
          iStream.close();
        } catch (IOException ex) {
        }
      }
      if (oStream != null) {
        try {
          oStream.close();
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * Create file.
   *
   * @param sFilename The filename
   * @param bDel Create the file as well, not only its parent directories
   * @throws IOException IO error
   */
  public static void createFile(String sFilename, boolean bDel) throws IOException {
    File file = new File(sFilename);
    // Create parent directories if needed
    File parent = file.getParentFile();
    if (parent != null) {
      // The mkdirs result is not checked. The isDirectory test covers both a failed mkdirs and a
      // directory that already existed.
      parent.mkdirs();
      if (!parent.isDirectory()) {
        throw new IOException(
            new StringBuilder()
                .append("Cannot create directory '")
                .append(parent.getAbsolutePath())
                .append("'.")
                .toString());
      }
    }
    // Create the file
    if (bDel && !(file.createNewFile() && file.isFile())) {
      throw new IOException(
          new StringBuilder()
              .append("Cannot create file '")
              .append(file.getAbsolutePath())
              .append("'.")
              .toString());
    }
  }

  /**
   * Returns full name of a Enum value.
   *
   * @param value The Enum value.
   * @return The full name of the value.
   */
  public static String enumToString(Enum<?> value) {
    // Yields the canonical class name, a dot and the constant name, which valueOfEnum can read
    // back.
    return formatName(value.getClass(), value.name());
  }

  /** Return a formated string. */
  public static String formatName(Class<?> clazz, String sName) {
    return String.format("%s.%s", new Object[] {clazz.getCanonicalName(), sName});
  }

  /**
   * Return a {@link File} instance.
   *
   * @param sFilename The filename.
   * @return The {@link File} for the specified filename.
   */
  @Deprecated
  public static File getDataFile(String sFilename) {
    // Created on first use. Any Throwable from the download-based paths falls back to the base
    // StoragePaths.
    if (StoragePaths.instance == null) {
      try {
        StoragePaths.instance = new DownloadStoragePaths(null);
      } catch (Throwable th) {
        // Fall back to the base implementation
        StoragePaths.instance = new StoragePaths();
      }
    }
    return new File(StoragePaths.instance.downloadDirectory, sFilename);
  }

  /** Returns the display name of the file referenced by the {@link Uri}. */
  public static String getDisplayName(Context context, Uri uri) {
    String displayName = null;
    String scheme = uri != null ? uri.getScheme() : null;
    if (scheme != null) {
      if ("content".equalsIgnoreCase(scheme)) {
        // Any failure leaves displayName null, including a null cursor, a missing column or an
        // empty result. try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
          int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
          cursor.moveToFirst();
          displayName = cursor.getString(columnIndex);
        } catch (Exception e) {
        }
      } else if ("file".equalsIgnoreCase(scheme)) {
        String path = uri.getPath();
        if (path != null) {
          displayName = new File(path).getName();
        }
      } else {
        // For other schemes the last path segment is used; it may be null.
        displayName = uri.getLastPathSegment();
      }
    }
    return displayName;
  }

  /**
   * Check the device to figure out if is connected to a Network (WiFi or MOBILE).
   *
   * @param context the Application context.
   * @return <b>true</b> if the device is connected to a Network (WiFi or MOBILE); otherwise
   *     <b>false</b>.
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
    boolean isWifi = false;
    boolean isMobile = false;
    // Only the type names WIFI and MOBILE count, so a device connected only through another
    // network type reports false.
    for (NetworkInfo ni : netInfo) {
      if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
        if (ni.isConnected()) {
          isWifi = true;
        }
      }
      if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
        if (ni.isConnected()) {
          isMobile = true;
        }
      }
    }
    return isWifi || isMobile;
  }

  /**
   * {@code true} if the external storage is in legacy mode, or always before Android Q.
   */
  public static boolean isLegacyStorage() {
    // Below API 29 (Android Q) storage is always treated as legacy.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return Environment.isExternalStorageLegacy();
    }
    return true;
  }

  /**
   * Check if success.
   *
   * @return The status
   */
  public static boolean isSuccess(BillingResult result) {
    return result.getResponseCode() == 0;
  }

  /**
   * Rename the file. If {@link File#renameTo(File)} fails, the file is copied to the new one and
   * deleted.
   */
  public static void renameFile(String srcFilename, String dstFilename) throws IOException {
    File srcFile = new File(srcFilename);
    File dstFile = new File(dstFilename);
    // renameTo can fail, for instance across file systems. If the copied source then cannot be
    // deleted, the copy is removed before throwing, so only the source remains.
    if (!srcFile.renameTo(dstFile)) {
      copyStreamToFile(new FileInputStream(srcFile), dstFile);
      if (!srcFile.delete()) {
        dstFile.delete();
        throw new IOException(
            new StringBuilder()
                .append("Cannot remove the file '")
                .append(srcFile.getAbsolutePath())
                .append("'")
                .toString());
      }
    }
  }

  /**
   * Starts a file chooser; shows an {@link android.app.AlertDialog} if no file explorer can be
   * started.
   */
  public static void startFilePicker(Activity activity, int openRequestCode, String docType) {
    try {
      // An empty docType means any type. A null docType throws here and ends in the dialog below.
      if (docType.isEmpty()) docType = "*/*";

      String titleStr = null;

      // Offered as an extra initial choice next to the generic ACTION_GET_CONTENT picker.
      Intent myFiles = new Intent("com.sec.android.app.myfiles.PICK_DATA");
      myFiles.putExtra("CONTENT_TYPE", docType);

      Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
      fileIntent.setType(docType);
      fileIntent.addCategory(Intent.CATEGORY_OPENABLE);

      // A null title lets the system use its default chooser title.
      Intent chooser = Intent.createChooser(fileIntent, titleStr);
      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {myFiles});
      activity.startActivityForResult(chooser, openRequestCode);

    } catch (Exception m) {
      // Any failure while starting the picker, including no activity able to handle it, shows this
      // dialog instead.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.commons_preferences_import_preferences_no_file_explorer_dialog_title);
      builder.setMessage(
          R.string.commons_preferences_import_preferences_no_file_explorer_dialog_message);
      builder
          .setPositiveButton(
              R.string.commons_preferences_import_preferences_no_file_explorer_dialog_yes,
              new ImportActivityListener(activity))
          .setNegativeButton(
              R.string.commons_preferences_import_preferences_no_file_explorer_dialog_no,
              CancelClickListener.INSTANCE);
      // Create the AlertDialog object and show it
      builder.create().show();
    }
  }

  /**
   * This function is creating a new Intent and will start an Activity performing the default
   * behaviour for the requested {@code sUrl}.
   *
   * @param context Any Context of the Application
   * @param sUrl A valid URL.
   */
  public static void openUrl(Context context, String sUrl) {

    Uri uri = Uri.parse(sUrl);

    Objects.requireNonNull(uri, "URL may not be null.");
    // A mailto URI needs only its scheme. Every other URI must also have an authority, otherwise
    // InvalidParameterException is thrown.
    if (uri.getScheme() == null) {
      throw new InvalidParameterException(String.format("Invalid URL: %s.\nScheme is missing.", uri.toString()));
    }

    Intent intent;
    if (uri.getScheme().equalsIgnoreCase("mailto")) {
      intent = new Intent(Intent.ACTION_SENDTO, uri);
    } else {
      if (uri.getAuthority() == null) {
        throw new InvalidParameterException(String.format("Invalid URL: %s.\nAuthority part is missing.", uri.toString()));
      }
      intent = new Intent(Intent.ACTION_VIEW, uri);
    }

    // When no activity can handle the intent, a toast is shown instead of throwing.
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    } else {
      Toast.makeText(context, R.string.commons_toast_cannot_resolve_activity, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Returns an Enum object of type {@code enumClass}, based on string result we get. The string
   * name is usually generated with {@link AppUtils#enumToString(Enum)}.
   *
   * @param enumClass The class of the returned enum object.
   * @param sParam A string.
   * @return Enum object of type {@code enumClass}.
   */
  public static Enum valueOfEnum(Class enumClass, String sParam) {
    Objects.requireNonNull(sParam, "sParam == null");
    // 46 is '.'. Only the text after the last dot is used, e.g. "com.a.Color.RED" gives RED; the
    // class prefix is not checked. No dot, or a trailing dot, throws.
    int index = sParam.lastIndexOf(46);
    if (index < 0 || index >= sParam.length() - 1) {
      throw new IllegalArgumentException(String.format("Invalid parameter: %s", sParam));
    }
    return Enum.valueOf(enumClass, sParam.substring(index + 1));
  }

  /**
   * Parse the response from the server.
   *
   * @param contentType The server response content type.
   * @param iStream The input stream.
   * @param parser The factory used to parse the response.
   * @return The parsed response.
   */
  public static MoasResponse parseServerResponse(
      String contentType, InputStream iStream, XmlPullParserFactory parser) {
    MoasResponse response = null;
    try {
      // The type must equal "text/xml" exactly. Any other text/ type, including one with
      // parameters, is read as a plain error message.
      if (contentType.equals("text/xml")) {
        // Parse the XML response
        XmlPullParser xParser = parser.newPullParser();
        xParser.setInput(iStream, "UTF-8");
        int type = xParser.nextTag();
        if (type != XmlPullParser.START_TAG) {
          throw new Exception("Invalid server response");
        } else if (!xParser.getName().equals("MILERIO_ActivationResponse")) {
          throw new Exception("Unknown server response");
        }
        // Parse the Activation Response
        type = xParser.nextTag();
        if (type != XmlPullParser.START_TAG) {
          throw new Exception("Unknown server response");
        }
        switch (xParser.getName()) {
          case "License":
            response = new MoasLicense2(xParser);
            break;
          case "Error":
            response = new MoasResponse2(xParser);
            break;
          default:
            throw new Exception("Unknown server content response");
        }

      } else if (contentType.startsWith("text/")) {
        // Parse the error response
        byte[] buf = new byte[4096];
        int len = iStream.read(buf);
        response = new MoasResponse2(new String(buf, 0, len));
      }

      // Non-text content types leave response null and end here.
      if (response == null) {
        throw new Exception("Unknown server response");
      }
      return response;

    } catch (Throwable m) {
      // Rethrow the original exception without wrapping it
      throw sneakyThrow(m);
    }
  }

  /**
   * The cast is erased, so a checked exception propagates without being declared. The
   * RuntimeException return type lets callers write "throw sneakyThrow(...)".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  public static Boolean parseBooleanOrDefault(String sValue, Boolean defaultValue) {
    // Boolean.valueOf is true only for "true", ignoring case.
    return sValue != null ? Boolean.valueOf(sValue) : defaultValue;
  }

  /**
   * Expects the bare constant name, not the dotted form from enumToString. A null or unknown name
   * yields defaultValue.
   */
  public static Enum enumOrDefault(Class enumClass, String sValue, Enum defaultValue) {
    Enum eValue = defaultValue;
    if (sValue != null) {
      try {
        eValue = Enum.valueOf(enumClass, sValue);
      } catch (IllegalArgumentException iae) {
      }
    }
    return eValue;
  }

  /**
   * A null, malformed or overflowing value, e.g. " 42" or "2147483648", yields defaultValue.
   */
  public static Integer parseIntOrDefault(String sValue, Integer defaultValue) {
    Integer nValue = null;
    try {
      nValue = Integer.valueOf(sValue);
    } catch (NumberFormatException e) {
    }
    return nValue != null ? nValue : defaultValue;
  }

  public static Long parseLongOrDefault(String sValue, Long defaultValue) {
    Long lValue = null;
    try {
      lValue = Long.valueOf(sValue);
    } catch (NumberFormatException e) {
    }
    return lValue != null ? lValue : defaultValue;
  }

  /**
   * Example with group 1 = "A": "x$1y$$1" becomes "xAy$1", and "$$$1" becomes "$A". Half of the
   * leading '$' characters are dropped, and a reference is replaced only when the extra '$' count
   * is even.
   */
  public static String replaceGroups(String pattern, Matcher matcher) {
    // References to capture groups ($1, $2, ...) in the pattern are replaced by
    // the groups of the matcher. A reference preceded by an odd number of
    // further '$' characters is escaped and not replaced.

    String prefixPattern = "(\\$*)(\\$)(\\d+)";

    Matcher prefixMatcher = Pattern.compile(prefixPattern).matcher(pattern);

    StringBuilder builder = new StringBuilder(pattern);

    // Fails if the matcher has no match
    matcher.group(0);

    // Offset of changes in the builder, increased/decreased by size-differences
    // of replacement and original string
    int changeOffset = 0;

    // A failing reference, for example a group index the matcher does not have, is left as it was.
    while (prefixMatcher.find()) {
      try {

        // Positions are given relative to the pattern string, but
        // must be shifted by replacements of previous matches:
        int groupStart = prefixMatcher.start(0) + changeOffset;
        int groupEnd = prefixMatcher.end(3) + changeOffset;

        // Capture group index to look for
        int captureIndex = Integer.parseInt(prefixMatcher.group(3));

        // Insert position lies at half of the leading '$' characters
        int insertPos = groupStart + (prefixMatcher.end(2) - prefixMatcher.start(1)) / 2;

        String replacement = matcher.group(captureIndex);

        if ((prefixMatcher.group(1).length()) % 2 == 1) {
          // Escaped: no replacement, keep the group index
          groupEnd -= prefixMatcher.group(3).length();
          replacement = "";
        }

        // No replacement for null
        replacement = (replacement == null) ? "" : replacement;

        // Replace and shift offset by size-difference between
        // replaced and original substring
        builder.replace(insertPos, groupEnd, replacement);
        changeOffset += replacement.length() - (groupEnd - insertPos);

      } catch (Exception e) {
        // Leave this reference unchanged and continue with the next one
      }
    }

    return builder.toString();
  }

  public static boolean requiresBody(String method) {
    // The comparison is case-sensitive, so "get" counts as a method that needs a body.
    return !(method.equals("GET") || method.equals("HEAD"));
  }

  public static String urlWithQuery(HttpUrl url) {
    String full = url.encodedPath();
    String query = url.encodedQuery();
    return query != null ? new StringBuilder().append(full).append("?").append(query).toString() : full;
  }

  /**
   * A null set yields null and an empty set yields "". Elements follow the set's iteration order.
   */
  public static String joinSet(Set<String> elems, String sep) {
    String retVal = null;
    if (elems != null) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String elem : elems) {
        if (first) {
          first = false;
        } else {
          sb.append(sep);
        }
        sb.append(elem);
      }
      retVal = sb.toString();
    }
    return retVal;
  }
}
