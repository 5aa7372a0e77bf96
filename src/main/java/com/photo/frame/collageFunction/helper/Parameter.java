/*
 * Holds two overlay choices plus an id, and can be parcelled. The no-argument constructor takes
 * the next value of a static counter, so ids rise by one per new instance within a process. The
 * copy constructor and set copy the id too, so a copy shares its source's id.
 * isParameterReallyChanged compares only the two indexes and ignores the id.
 */
package com.photo.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter screen's effect state: the chosen texture and light overlay (0 = none). Each new
 * Parameter gets its own id; a copy and set keep the id of the one they copy.
 */
public class Parameter implements Parcelable {
    /**
     * The counter is static and not parcelled, so numbering starts again at 1 in each new process.
     */
    private static int nextId = 1;

    public int id;
    public int selectedTextureIndex;
    public int selectedOverlayIndex;

    public Parameter() {
        id = nextId++;
    }

    public Parameter(Parameter other) {
        set(other);
    }

    protected Parameter(Parcel in) {
        // Fields are read in the order writeToParcel writes them: id, texture, overlay.
        id = in.readInt();
        selectedTextureIndex = in.readInt();
        selectedOverlayIndex = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void set(Parameter other) {
        id = other.id;
        selectedTextureIndex = other.selectedTextureIndex;
        selectedOverlayIndex = other.selectedOverlayIndex;
    }

    /**
     * The id is kept, so a reset Parameter still carries the id of the instance it was copied
     * from.
     */
    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    public boolean isParameterReallyChanged(Parameter other) {
        return selectedTextureIndex != other.selectedTextureIndex || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
