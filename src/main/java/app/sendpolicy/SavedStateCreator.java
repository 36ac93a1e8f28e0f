/*
 * Rebuilds PolicySavedState objects from parcels and creates correctly typed arrays of them for
 * the Parcelable framework.
 */
package app.sendpolicy;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator<Object> {
    @Override
    public Object createFromParcel(Parcel source) {
        return new PolicySavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new PolicySavedState[size];
    }
}
