package com.squareup.picasso;

import android.content.Context;

/**
 * The app's Picasso downloader: OkHttp with a disk cache in the app's cache folder.
 */
public class MyOkHttpDownloader extends OkHttpDownloader {

    public MyOkHttpDownloader(Context context) {
        super(context);
    }
}
