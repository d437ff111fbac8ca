/*
 * Loads images into ImageViews with Picasso, giving each kind of image its own placeholder and
 * error drawable. Every loader except the album one first resolves the path against the configured
 * image base, and all of them scale the result to fit the view.
 */
package com.galrarel.kys.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galrarel.kys.R;
import com.galrarel.kys.api.ServerConfig;
import com.squareup.picasso.Picasso;

public class ImageUtils {

    @NonNull
    private static String getFullPath(String path) {
        if (TextUtils.isEmpty(path)) {
            path = ServerConfig.url("http://images.example:9928");
        } else if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = ServerConfig.url("http://images.example:9928") + path;
        }
        return path;
    }

    /**
     * The context argument is not used in this overload.
     */
    public static void setAvatar(Context context, String url, ImageView imageView) {
        Picasso.get().load(getFullPath(url))
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .fit()
                .into(imageView);
    }

    /**
     * Only this overload uses context, passing it to the transformation that rounds the avatar and
     * combines it with levelIcon.
     */
    public static void setAvatar(Context context, String url, ImageView imageView, int levelIcon) {
        Picasso.get().load(getFullPath(url))
                .transform(new AvatarLevelTransformation(context, levelIcon))
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .fit()
                .into(imageView);
    }

    public static void setAlbumImage(String url, ImageView imageView) {
        // The url goes to Picasso unresolved, unlike the other loaders, and noFade shows the image
        // without a fade-in.
        Picasso.get().load(url).placeholder(R.drawable.default_album_cover).error(R.drawable.default_album_cover).fit().noFade().into(imageView);
    }

    public static void setNewsCover(String url, ImageView imageView) {
        Picasso.get().load(getFullPath(url)).placeholder(R.drawable.ic_default_info_cover).error(R.drawable.ic_default_info_cover).fit().into(imageView);
    }

    public static void setFoodCover(String url, ImageView imageView) {
        Picasso.get().load(getFullPath(url)).placeholder(R.drawable.default_album_cover).error(R.drawable.default_album_cover).fit().into(imageView);
    }

    public static void setMedicineCover(String url, ImageView imageView) {
        Picasso.get().load(getFullPath(url)).placeholder(R.drawable.ic_item_medicine_latest).error(R.drawable.ic_item_medicine_latest).fit().into(imageView);
    }
}
