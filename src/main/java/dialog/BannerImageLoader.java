/*
 * Banner image loader that loads each path with Glide into an ImageView stretched to fit, with
 * rounded corners sized in dp and converted to pixels; the three-argument form uses an 8 dp
 * radius, the four-argument form a caller-chosen one.
 */
package dialog;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RequestOptions options = new RequestOptions()
			.priority(Priority.HIGH)
			.transform(new RoundedCorners(dip2px(context, 8)))
			.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(context).load(path).apply(options).into(imageView);
	}

	public void displayImage(Context context, Object path, ImageView imageView, int radius) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RequestOptions options = new RequestOptions()
			.priority(Priority.HIGH)
			.transform(new RoundedCorners(dip2px(context, radius)))
			.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(context).load(path).apply(options).into(imageView);
	}
}
