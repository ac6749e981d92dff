// Stand-in for ZoomPreviewPicture's IThumbViewInfo: one previewed image (URL, on-screen bounds of its thumbnail, optional video URL).
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
