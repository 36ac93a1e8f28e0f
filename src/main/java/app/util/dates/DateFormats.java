/*
 * Holds one shared year-month-day pattern with dashes, formatted in the US locale.
 */
package app.util.dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd",
                                                                             Locale.US );

}
