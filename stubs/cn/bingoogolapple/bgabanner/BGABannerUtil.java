/*
 * Stand-in for cn.bingoogolapple.bgabanner.BGABannerUtil (BGABanner): makes a banner page that shows
 * one drawable, cropped to fill the page.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.widget.ImageView;

public final class BGABannerUtil {

    private BGABannerUtil() {
    }

    public static ImageView getItemImageView(Context context, int drawableRes) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawableRes);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
