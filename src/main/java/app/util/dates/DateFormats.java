package app.util.dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * SimpleDateFormat is not thread-safe, so threads sharing this instance need their own
     * synchronization; Locale.US keeps the output independent of the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd",
                                                                             Locale.US );

    // further formats are created but not kept
    static {
        new SimpleDateFormat( "HH:mm:ss",
                              Locale.US );

        new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss",
                              Locale.US );

        new SimpleDateFormat( "dd/MM/yyyy",
                              Locale.US );

        new SimpleDateFormat( "HH:mm:ss",
                              Locale.US );

        new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss",
                              Locale.US );
    }

}
