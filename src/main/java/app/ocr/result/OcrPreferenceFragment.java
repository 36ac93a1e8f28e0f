package app.ocr.result;

import android.os.Bundle;

import b.u.f0;

import com.milerio.android.barcodekbd.demo.R;

public class OcrPreferenceFragment extends f0 {
    @Override
    public void w0(Bundle bundle, String s) {
        // Passes the root preference XML and the incoming key string through to y0.
        this.y0(R.xml.mlkitocr_root_preferences, s);
    }
}
