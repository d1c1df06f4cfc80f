/*
 * Holds a fragment's identity, flags and saved bundles so they can cross a Parcel, and prints them
 * for debugging. writeToParcel writes thirteen values in a fixed order, with each boolean as an
 * int, and CREATOR has to read them back in exactly that order. toString gives the class name and
 * who, then only the flags that are set, the id when non-zero and the tag when non-empty.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * State snapshot of a Fragment that can be written to a Parcel.
 */
public final class FragmentState implements Parcelable {

    // region Companion
    public static final Parcelable.Creator<FragmentState> CREATOR = new ParcelCreator((byte) 8);
    // endregion

    // region Fields
    public Bundle arguments;
    public String className;
    public boolean detached;
    public boolean fromLayout;
    public int containerId;
    public int fragmentId;
    public int nestingLevel;
    public String tag;
    public boolean retainInstance;
    public boolean removing;
    public boolean hidden;
    public String who;
    public Bundle savedState;
    // endregion

    // region Interface Hooks
    @Override
    public final int describeContents() {
        // Zero reports that the written contents carry no file descriptors.
        return 0;
    }

    // endregion

    // region Methods
    @Override
    public final String toString() {
        String tag = this.tag;
        int fragmentId = this.fragmentId;
        // Starting at 128 characters leaves room for the name, who and every flag without
        // regrowing in common cases.
        StringBuilder sb = new StringBuilder(128);
        sb.append("FragmentState");
        sb.append('{');
        sb.append(this.className);
        sb.append(" (");
        sb.append(this.who);
        sb.append(")}:");
        if (this.fromLayout) {
            sb.append(" fromLayout");
        }
        // Example: className F, who w, fragmentId 255 and only hidden set give "FragmentState{F
        // (w)}: id=0xff hidden".
        if (fragmentId != 0) {
            sb.append(" id=0x");
            sb.append(Integer.toHexString(fragmentId));
        }
        // A null or empty tag is left out of the text entirely.
        if (tag != null && !tag.isEmpty()) {
            sb.append(" tag=");
            sb.append(tag);
        }
        if (this.retainInstance) {
            sb.append(" retainInstance");
        }
        if (this.removing) {
            sb.append(" removing");
        }
        if (this.detached) {
            sb.append(" detached");
        }
        if (this.hidden) {
            sb.append(" hidden");
        }
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.className);
        parcel.writeString(this.who);
        // Booleans go out as 1 or 0 ints, so a reader turns them back by comparing with zero.
        parcel.writeInt(this.fromLayout ? 1 : 0);
        parcel.writeInt(this.containerId);
        parcel.writeInt(this.fragmentId);
        parcel.writeString(this.tag);
        parcel.writeInt(this.retainInstance ? 1 : 0);
        parcel.writeInt(this.removing ? 1 : 0);
        parcel.writeInt(this.detached ? 1 : 0);
        // arguments sits between detached and hidden rather than next to savedState; reading must
        // follow this order or every later value shifts.
        parcel.writeBundle(this.arguments);
        parcel.writeInt(this.hidden ? 1 : 0);
        parcel.writeBundle(this.savedState);
        parcel.writeInt(this.nestingLevel);
    }

    // endregion
}
