/*
 * Application object that stores itself in a static field, so any code can reach a Context through
 * getInstance or getContext. At start it sets up logging, the sound manager and the Album image
 * picker. Both static getters return null until onCreate has run.
 */
package com.galrarel.kys;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.ImageView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.rhythm.SoundManager;
import com.galrarel.kys.utils.ImageUtils;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

import java.util.Locale;

public class MyApplication extends MultiDexApplication {
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Set before the init calls below, so anything running after this point can use
        // getInstance or getContext.
        instance = this;
        LogUtils.init(this, true);
        soundManager = SoundManager.getInstance();
        initAlbum();
    }

    private void initAlbum() {
        AlbumConfig config = AlbumConfig.newBuilder(this)
                .setLocale(Locale.getDefault())
                .setAlbumLoader(new AlbumLoader() {
                    @Override
                    public void load(ImageView imageView, AlbumFile albumFile) {
                        load(imageView,
                                "file://" + albumFile.getPath());
                    }

                    @Override
                    public void load(ImageView imageView, String url) {
                        ImageUtils.setAlbumImage(url, imageView);
                    }
                })
                .build();
        Album.initialize(config);
    }

    public static Context getContext() {
        return getInstance();
    }

    private static MyApplication instance;
    private SoundManager soundManager;


}
