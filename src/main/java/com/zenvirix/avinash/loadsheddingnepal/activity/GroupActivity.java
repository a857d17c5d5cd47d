/*
 * Shows the pages from GroupAdapter in a ViewPager whose background follows the theme chosen in
 * the application. onCreate binds the views and sends a screen-view hit. onResume detects a
 * changed time zone, sets the background, and rebuilds the adapter on the selected group. For the
 * Vimvox theme, today's theme is read from Volley's cache only, and Picasso loads its image into
 * mTarget, which paints it onto the pager.
 */
package com.zenvirix.avinash.loadsheddingnepal.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.android.volley.Cache;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.adapters.GroupAdapter;
import com.zenvirix.avinash.loadsheddingnepal.model.VimvoxTheme;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

public class GroupActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Held in a field because Picasso keeps only a weak reference to targets, so a local target
     * could be collected before the bitmap arrives. A failed load leaves the background that
     * onResume set.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.v("TAG", "GRP ACT - 6");
            Drawable dr =  new BitmapDrawable(bitmap);
            viewPager.setBackgroundDrawable(dr);
            Log.v("TAG", "GRP ACT - 7");
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Recorded so onResume can tell whether the device time zone changed while this screen was
        // away.
        initialTimeZone = TimeZone.getDefault().getID();
        // Giving BaseActivity the menu lets its button handlers collapse it.
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        viewPager = (ViewPager) findViewById(R.id.pager);

        Tracker t = app.getTracker(BattiAayoApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Group view");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a zone change, app.list is cleared and app.setSchedule is rerun with the stored
        // app.mSchedule before the activity is recreated through reload.
        if (!TimeZone.getDefault().getID().equals(initialTimeZone)) {
            initialTimeZone = TimeZone.getDefault().getID();
            // recalculate the schedule for the new time zone
            app.list = null;
            app.setSchedule(this, app.mSchedule, false);
            // reload the whole activity
            reload(this);
        }
        // Themes other than Vimvox are plain colours, looked up by theme index in
        // Constants.theme_colors.
        if (app.getSelectedTheme() != Constants.VIMVOX_THEME_ID) viewPager
                .setBackgroundResource(Constants.theme_colors[app
                        .getSelectedTheme()]);
        else {
            if(app.isCurrentThemeSet) {
                // The fetch is posted 10 ms later on this thread, after onResume returns;
                // meanwhile the pager shows a translucent dark colour.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        fetchVimvoxTheme(app.getCurrentVimvoxTheme().getTodayTheme());
                    }
                }, 10);
                viewPager.setBackgroundColor(getResources().getColor(R.color.trasparent_pager_dark));
            }else {
                // No Vimvox theme has been loaded yet, so the default pager drawable is used.
                viewPager.setBackgroundResource(R.drawable.bg_pager);
            }
        }
        // A new adapter is built on each resume, then the pager jumps to the group stored in the
        // application.
        viewPager.setAdapter(new GroupAdapter(getApplicationContext(),
                getSupportFragmentManager()));
        viewPager.setCurrentItem(app.getSelectedGroup());
    }
    /**
     * Reads the cache only: with no stored response for today's id nothing is requested, and the
     * background stays as onResume set it.
     */
    public void fetchVimvoxTheme(String objectId) {
        String vUrl = ResourceUtils.getVimvoxUrl() + objectId;
        Cache cache = app.getRequestQueue().getCache();
        Cache.Entry entry = cache.get(vUrl);

        if (entry == null) {
        } else {
            String data = null;
            try {
                data = new String(entry.data, "UTF-8");
                setVimvoxTheme(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the image at the pager's current size and center-crops it; the result reaches the
     * background through mTarget.
     */
    private void setVimvoxTheme(String response) {
        VimvoxTheme vTheme = app.gson.fromJson(response, VimvoxTheme.class);

        BattiAayoApplication.getPicasso()
                .load(vTheme.getImgUrl())
                .priority(Picasso.Priority.HIGH)
                .resize(viewPager.getWidth(), viewPager.getHeight())
                .centerCrop()
                .into(mTarget);


    }
}
