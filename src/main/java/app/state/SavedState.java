/*
 * Parcelable base for view state that saves nothing of its own. EMPTY_STATE marks an absent super
 * state: the Parcelable constructor maps it to null, the Parcel constructor maps a null read back
 * to it, and writeToParcel writes superState.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable {
    public static final SavedState EMPTY_STATE = new SavedState() {};
    // A parcel holds no state of its own: a null super state reads back as EMPTY_STATE.
    public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in, ClassLoader loader) {
            // Only a null slot is accepted, which is what EMPTY_STATE writes because its
            // superState is null; the result is always the shared EMPTY_STATE.
            if (in.readParcelable(loader) != null) {
                throw new IllegalStateException("superState must be null");
            }
            return EMPTY_STATE;
        }

        @Override
        public SavedState createFromParcel(Parcel in) {
            return createFromParcel(in, null);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
    public final Parcelable superState;

    public SavedState() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
    }

    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable p = source.readParcelable(loader);
        this.superState = p != null ? p : EMPTY_STATE;
    }

    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // Null is rejected, so EMPTY_STATE is how a caller passes no state; it is stored as null.
        this.superState = superState == EMPTY_STATE ? null : superState;
    }
}
