/*
 * Parcelable, so a list of these can travel in an Intent to the preview screen. The URL is fixed
 * at construction, while the thumbnail bounds are filled in later through setBounds.
 */
package com.galrolor.wanourhy.utils.imagePreview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One image handed to the preview screen: its URL and the on-screen bounds of its thumbnail.
 */
public class MyViewInfo implements IThumbViewInfo {
    private final String url;
    private Rect bounds;

    public MyViewInfo(String url) {
        this.url = url;
    }

    protected MyViewInfo(Parcel in) {
        url = in.readString();
        // Reads the fields in the same order writeToParcel writes them, url then bounds; changing
        // one order without the other misreads the parcel.
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    // Images only, so there is no video.
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    /**
     * Android finds this through the static field named CREATOR when it rebuilds an object from a
     * parcel.
     */
    public static final Parcelable.Creator<MyViewInfo> CREATOR = new Parcelable.Creator<MyViewInfo>() {
        @Override
        public MyViewInfo createFromParcel(Parcel source) {
            return new MyViewInfo(source);
        }

        @Override
        public MyViewInfo[] newArray(int size) {
            return new MyViewInfo[size];
        }
    };
}
