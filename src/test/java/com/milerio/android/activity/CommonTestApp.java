package com.milerio.android.activity;

import com.milerio.android.TApplication;

/** The application base with nothing added, for the screens that need a TApplication. */
public class CommonTestApp extends TApplication {
}
