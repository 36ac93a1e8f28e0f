/*
 * Carries a preference key and value across instance state saving. The parcel holds the superclass
 * state, then key, then value, and the Parcel constructor reads them back in that same order.
 */
package app.sendpolicy;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class PolicySavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    public String key;
    public String value;

    public PolicySavedState(Parcel source) {
        super(source);
        key = source.readString();
        value = source.readString();
    }

    public PolicySavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(value);
    }
}
