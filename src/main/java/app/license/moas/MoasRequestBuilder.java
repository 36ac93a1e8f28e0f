/*
 * Assembles the query of a license request to the MOAS endpoint "toas-01.ashx" from contact data
 * entered by the user and from values the app reports.
 */
package app.license.moas;

import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.license.moas.MOASException;


import java.security.MessageDigest;
import java.util.Locale;

public class MoasRequestBuilder {

    public TApplication app;

    public MoasRequestBuilder(TApplication app, MessageDigest messageDigest) {
        this.app = app;
    }

    public QueryParams buildRequest(String code, String email, String company,
                                    String country, String city,
                                    String zip) throws MOASException {
        String androidId = ((TApplication)app).getFallbackDeviceId();
        // Without a fallback device id, the request is refused before any parameter is built.
        if (TextUtils.isEmpty(androidId)) {
            throw new MOASException("Permission TELEPHONE for reading Serial or IMEI number is missing.");
        }

        final QueryParams params = new QueryParams(this, "toas-01.ashx");

        // A null argument is dropped by addParam rather than sent as an empty value.
        params.addParam("code", code);
        params.addParam("email", email);
        params.addParam("company", company);
        params.addParam("products", ((TApplication)app).getProductId() + ";" + ((TApplication)app).getString(R.string.commons_MOAS_product_name));
        params.addParam("systemid", androidId);
        // The kind value 1 is the only kind that LicenseXmlReader accepts.
        params.addParam("licensekinds", ((TApplication)app).getProductId() + ";1;Unknown");
        // The language code is uppercased, so "de" is sent as "DE".
        params.addParam("lan", Locale.getDefault().getLanguage().toUpperCase());
        params.addParam("country", country);
        params.addParam("city", city);
        params.addParam("zip", zip);

        // timestamp that keeps the response from being cached
        params.addParam("NoCache", System.currentTimeMillis());

        return params;
    }

}
