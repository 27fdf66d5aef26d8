/*
 * Stand-in for the Banner 1.x image loader (com.youth.banner.loader.ImageLoader): Banner hands
 * each page's image (a URL or any object the app gave to setImages) to displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
