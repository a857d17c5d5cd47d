/*
 * Runs the main screen: a day pager shown over either a theme colour or a remotely described
 * background image with a caption, plus a floating action menu, an interstitial ad and a
 * screenshot feature. onCreate first requests the current theme record. Its response triggers
 * per-day theme fetches that either prefetch images or, for today's theme, fill the caption,
 * button and background through the shared static Picasso target. onResume rebuilds the pager
 * adapter, reapplies theme and group state and restores the last selected page. The info icon
 * toggles between pager and caption; while the caption shows, the capture icon flashes the screen
 * and runs a task that grabs the view on the main thread and writes a PNG in the background.
 */
package com.zenvirix.avinash.loadsheddingnepal.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.adapters.DayAdapter;
import com.zenvirix.avinash.loadsheddingnepal.extras.ChangeLog;
import com.zenvirix.avinash.loadsheddingnepal.model.CurrentTheme;
import com.zenvirix.avinash.loadsheddingnepal.model.VimvoxTheme;
import com.zenvirix.avinash.loadsheddingnepal.receiver.MyReceiverForScreenShot;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * The static view and ad fields hold the objects of whichever instance last ran onCreate, so the
 * static mTarget callback and any code reaching them through the class act on that instance.
 */
public class MainActivity extends BaseActivity {
    public static ViewPager viewPager;
    public static ImageView imgInfo;
    public static KenBurnsView ivKenburnsView;
    public static TextView tvCaption;
    public static Button btnClick;
    public static InterstitialAd mInterstitialAd;
    public static Activity mainActivity;
    /**
     * Holds the pager page that onResume shows again. onCreate resets it to 1 and the page-change
     * listener updates it on every selection, so a user on page 3 returns to page 3 after the
     * adapter is replaced.
     */
    private static int currentPage;
    /**
     * Picasso callback for today's background image. Picasso holds targets only weakly, so keeping
     * it in a static field keeps it reachable until the load finishes. The info icon appears only
     * once a bitmap actually arrives and stays hidden while loading or after a failure, so the
     * caption toggle is offered only with an image behind it.
     */
    public static Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ivKenburnsView.setImageBitmap(bitmap);
            imgInfo.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imgInfo.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            imgInfo.setVisibility(View.INVISIBLE);
        }
    };
    private FloatingActionButton nextAd, groupFAB;
    private RelativeLayout rlCaptionView;
    private boolean captured;
    private FrameLayout pnlFlash;
    private ImageView imgCapture;
    private VimvoxTheme vTheme;
    /**
     * title, content and uri come from the launching intent; a non-empty uri is what makes
     * onCreate show the link dialog.
     */
    private String title = "", content = "", uri = "", TAG = "MainActivity";
    /**
     * The screenshot task's onPreExecute sets this and saveBitmap reads it on the background
     * thread, so it must be assigned before doInBackground starts.
     */
    private String fileName = "";
    private Random r = new Random();

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pan-and-zoom animation while the screen is not visible; onResume restarts it
        // only for the VIMVOX_THEME_ID theme.
        ivKenburnsView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request before the layout exists. Volley delivers the response on the main
        // thread after onCreate returns, and by then the views used by setVimvoxTheme are bound
        // below.
        fetchCurrentTheme();
        MainActivity.mainActivity = this;
        // The theme must be applied before setContentView so the inflated layout uses it; selected
        // theme 6 picks the green variant.
        setTheme(app.getSelectedTheme() == 6 ? R.style.NoTitleGreen : R.style.NoTitle);
        setContentView(R.layout.activity_main);
        currentPage = 1;
        // Recorded so onResume can detect a time zone change made while the activity was away and
        // rebuild the schedule.
        initialTimeZone = TimeZone.getDefault().getID();
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        nextAd = (FloatingActionButton) findViewById(R.id.nextAd);
        groupFAB = (FloatingActionButton) findViewById(R.id.groupFAB);
        viewPager = (ViewPager) findViewById(R.id.pager);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgCapture = (ImageView) findViewById(R.id.imgCapture);
        ivKenburnsView = (KenBurnsView) findViewById(R.id.ivKenburnsView);
        rlCaptionView = (RelativeLayout) findViewById(R.id.rlCaptionView);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        btnClick = (Button) findViewById(R.id.btnClick);

        pnlFlash = (FrameLayout) findViewById(R.id.pnlFlash);

        app.getTracker(BattiAayoApplication.TrackerName.APP_TRACKER);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad));

        // Each closed ad immediately starts loading the next one, so onStart usually finds one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        // Any of the three extras may be null when the activity is launched without them; the null
        // check on uri below handles that for the dialog.
        try {
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");
            uri = getIntent().getStringExtra("uri");
        } catch (Exception ignored) {
        }


        // A hidden pager means the caption view is showing. The tap then swaps back to the pager
        // and hides the capture icon; otherwise it reveals the caption and offers capture.
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getVisibility() == View.INVISIBLE) {
                    hideCaption();
                    imgCapture.setVisibility(View.INVISIBLE);
                } else {
                    showCaption();
                    imgCapture.setVisibility(View.VISIBLE);
                }
            }
        });

        imgCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if caption view is visible
                //then take screenshot
                if (viewPager.getVisibility() == View.INVISIBLE) {
                    //capturing screen and save to external storage
                    pnlFlash.setVisibility(View.VISIBLE);
                    // The flash panel fades from opaque to clear over 100 ms. The screenshot task
                    // starts only when the fade ends, after the panel is set GONE, so the flash is
                    // not in the captured image.
                    AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                    fade.setDuration(100);
                    fade.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pnlFlash.setVisibility(View.GONE);
                            new ScreenShotFileTask().execute();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    pnlFlash.startAnimation(fade);
                }
            }
        });

        // The link dialog is built on every create but shown only when the intent supplied a uri.
        // With a null or empty uri it is dismissed without ever being shown.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);

        tvTitle.setText(title);
        tvContent.setText(content);

        if (uri == null || uri.equals("")) {
            dialog.dismiss();
        } else {
            dialog.show();
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the supplied uri in whatever app handles ACTION_VIEW for it.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(in);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        new ChangeLog(this);

        // Tracks the selected page in currentPage so it survives the adapter rebuild in onResume.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Captures the whole window's root view through its drawing cache. The pan animation is paused
     * so the frame stays stable while the cache is built, then resumed. This must run on the main
     * thread, which is why the task calls it from onPreExecute.
     */
    private Bitmap takeScreenshot() {
        View rootView = findViewById(R.id.content).getRootView();
        ivKenburnsView.pause();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootView.getDrawingCache();
        try {
            ivKenburnsView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG named fileName into a "Batti Aayo!" folder on external storage.
     * mkdir returns false when the folder already exists, so canWrite decides whether to write. A
     * repeated file name overwrites the earlier file. Failures are reported through
     * toastOnUiThread because this runs on the background thread.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File directory = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Batti Aayo!");
            directory.mkdir();
            if (directory.canWrite()) {
                File yourFile = null;
                try {
                    yourFile = new File(directory, fileName);
                    FileOutputStream out = new FileOutputStream(yourFile);
                    // The quality argument 90 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    toastOnUiThread("Can not take Screenshot");
                }
            } else {
                toastOnUiThread("Can not take Screenshot");
            }
        } else {
            toastOnUiThread("SD Card not available!");
        }
    }

    /**
     * saveBitmap runs on the screenshot task's background thread, where a toast can't be shown.
     */
    private void toastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Schedules a one-shot broadcast to MyReceiverForScreenShot. The trigger time is the current
     * time minus 10000 ms, which is already past, so AlarmManager delivers it right away rather
     * than after a delay. Request code 0 with FLAG_ONE_SHOT lets the pending intent be sent once.
     */
    private void setScreenShotLocalMessage(Context context) {
        Intent myIntent = new Intent(context, MyReceiverForScreenShot.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, myIntent, PendingIntent.FLAG_ONE_SHOT);
        Calendar calSet = Calendar.getInstance(Locale.getDefault());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis() - 10000L,
                pendingIntent);
    }

    /**
     * Downloads the current theme record without caching, sending application id and REST key
     * headers. If its updatedAt is newer than the stored record, each distinct theme id for the
     * seven days is fetched as a prefetch. Today's theme is also fetched for display when none is
     * set yet, and then the new record is stored.
     */
    public void fetchCurrentTheme() {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.GET, ResourceUtils.getCurrentThemeUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CurrentTheme cTheme = app.gson.fromJson(response, CurrentTheme.class);
                if (cTheme.getUpdatedAt() > app.getCurrentVimvoxTheme().getUpdatedAt()) {
                    // A set collapses repeated ids, so if Sunday and Monday share one theme it is
                    // fetched once; the seven days need from one to seven requests.
                    Set<String> ids = new HashSet<>();
                    ids.add(cTheme.getSun());
                    ids.add(cTheme.getMon());
                    ids.add(cTheme.getTue());
                    ids.add(cTheme.getWed());
                    ids.add(cTheme.getThu());
                    ids.add(cTheme.getFri());
                    ids.add(cTheme.getSat());

                    for (String id : ids) {
                        fetchVimvoxTheme(id, false);
                    }

                    if (!app.isCurrentThemeSet) {
                        fetchVimvoxTheme(cTheme.getTodayTheme(), true);
                    }

                    app.setCurrentVimvoxTheme(cTheme);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Parse-Application-Id", ResourceUtils.getAppId());
                headers.put("X-Parse-REST-API-Key", ResourceUtils.getRestApiKey());
                return headers;
            }
        };

        // disabling caching for this object
        jsonObjReq.setShouldCache(false);
        // Allows a 9000 ms first attempt and one retry. Volley adds timeout times the multiplier
        // 1.0 to the timeout, so the retry waits 18000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
        // Adding request to request queue
        app.addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds the theme URL from the object id and looks it up in the request queue's cache under
     * that URL, the key Volley uses for GET requests. A cached entry, even a stale one, is decoded
     * as UTF-8 and applied directly with no network call; otherwise fetchTheme requests it.
     */
    public void fetchVimvoxTheme(String objectId, boolean toLoad) {
        String vUrl = ResourceUtils.getVimvoxUrl() + objectId;
        Cache cache = app.getRequestQueue().getCache();
        Cache.Entry entry = cache.get(vUrl);
        if (entry == null) {
            fetchTheme(vUrl, toLoad);
        } else {
            try {
                String data = new String(entry.data, "UTF-8");
                setVimvoxTheme(data, toLoad);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same header and retry setup as fetchCurrentTheme, but the response is cached, so
     * later fetchVimvoxTheme calls for the same id are served from the cache.
     */
    private void fetchTheme(String vUrl, final boolean toLoad) {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.GET, vUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setVimvoxTheme(response, toLoad);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Parse-Application-Id", ResourceUtils.getAppId());
                headers.put("X-Parse-REST-API-Key", ResourceUtils.getRestApiKey());
                return headers;
            }
        };

        // enabling caching for this object
        jsonObjReq.setShouldCache(true);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
        // Adding request to request queue
        app.addToRequestQueue(jsonObjReq);
    }

    /**
     * Parses the theme JSON into vTheme when the response is non-empty; an empty response leaves
     * the previous vTheme in place. With toLoad it fills the caption and button and loads the
     * image into mTarget. Without it, it only fetches the image into Picasso's disk cache, neither
     * reading nor storing the memory cache.
     */
    private void setVimvoxTheme(String response, boolean toLoad) {
        if (!TextUtils.isEmpty(response)) {
            vTheme = app.gson.fromJson(response, VimvoxTheme.class);
        }
        if (toLoad) {
            // The caption is HTML, so its markup is rendered rather than shown as text.
            tvCaption.setText(Html.fromHtml(vTheme.getImgCaption()));
            btnClick.setText(vTheme.getButtonCaption());
            // Captured in a final local so the click handler keeps this theme's link even if a
            // later prefetch replaces vTheme.
            final VimvoxTheme theme = vTheme;
            btnClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String buttonLink = theme.getButtonLink();

                    // Any link containing "tel:" is dialed directly with ACTION_CALL; errors such
                    // as a missing call permission are caught and only printed.
                    if (buttonLink.contains("tel:")) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse(buttonLink));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!buttonLink.startsWith("https://") && !buttonLink.startsWith("http://")) {
                            buttonLink = "http://" + buttonLink;
                        }
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink));
                        try {
                            startActivity(openUrlIntent);
                        } catch (Exception e) {
                            Log.e("Error:", e.getMessage());
                        }
                    }
                }
            });
            BattiAayoApplication.getPicasso().load(vTheme.getImgUrl()).priority(Picasso.Priority.HIGH)
                    .into(mTarget);
        } else {
            BattiAayoApplication.getPicasso().load(vTheme.getImgUrl()).priority(Picasso.Priority.HIGH)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fetch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app.getSelectedTheme() == Constants.VIMVOX_THEME_ID) {
            ivKenburnsView.resume();
        }
        imgCapture.setVisibility(View.INVISIBLE);
        setTheme(app.getSelectedTheme() == 6 ? R.style.NoTitleGreen : R.style.NoTitle);
        // When the default time zone changed since it was last recorded, app.list is cleared,
        // setSchedule is rerun with the stored schedule and reload(this) is called.
        if (!TimeZone.getDefault().getID().equals(initialTimeZone)) {
            initialTimeZone = TimeZone.getDefault().getID();
            app.list = null;
            app.setSchedule(this, app.mSchedule, false);
            reload(this);
        }
        if (app.getSelectedTheme() != Constants.VIMVOX_THEME_ID) {
            imgInfo.setVisibility(View.GONE);
        }
        nextAd.setVisibility(View.INVISIBLE);
        // The group button's icon comes from Constants.group_drawables, indexed by the selected
        // group.
        groupFAB.setIcon(Constants.group_drawables[app.getSelectedGroup()]);
        // Ordinary themes colour the pager background from Constants.theme_colors. The
        // VIMVOX_THEME_ID theme instead shows today's image behind a translucent pager. It loads
        // that image from the stored record when one is set and falls back to the bundled bg_pager
        // drawable otherwise.
        if (app.getSelectedTheme() != Constants.VIMVOX_THEME_ID) {
            viewPager.setBackgroundResource(Constants.theme_colors[app.getSelectedTheme()]);
        } else {
            if (app.isCurrentThemeSet) {
                fetchVimvoxTheme(app.getCurrentVimvoxTheme().getTodayTheme(), true);
            } else {
                ivKenburnsView.setImageDrawable(getResources().getDrawable(R.drawable.bg_pager));
            }
            viewPager.setBackgroundResource(R.color.trasparent_pager_dark);
        }
        // A fresh adapter on each resume makes the day pages reflect any schedule, group or theme
        // change; setCurrentItem then restores the page saved in currentPage.
        viewPager.setAdapter(new DayAdapter(getApplicationContext(), getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPage);
        // If the caption was showing when the activity left, returning switches back to the pager.
        if (viewPager.getVisibility() == View.INVISIBLE) {
            hideCaption();
        }
    }

    /**
     * Back first closes the caption view if it is open; otherwise it leaves the activity. Any
     * exception is turned into a toast rather than propagating.
     */
    @Override
    public void onBackPressed() {
        try {
            if (viewPager.getVisibility() == View.INVISIBLE) {
                hideCaption();
                imgCapture.setVisibility(View.INVISIBLE);
            } else {
                if (mInterstitialAd.isLoaded()) {
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Update Check Failed!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reverses showCaption. The floating menu slides in from the right by the pager's width over
     * 500 ms, the pager slides up from one height below over 300 ms, and the caption slides down
     * out of view. setFillAfter keeps each view at its end position; for a 1080 px wide pager the
     * menu starts 1080 px to the right.
     */
    private void hideCaption() {
        TranslateAnimation animFab = new TranslateAnimation(viewPager.getWidth(), 0, 0f, 0f);
        animFab.setDuration(500);
        animFab.setFillAfter(true);
        floatingMenu.startAnimation(animFab);
        floatingMenu.setVisibility(View.VISIBLE);

        TranslateAnimation animate = new TranslateAnimation(
                0f, 0f, viewPager.getHeight(), 0f);
        animate.setDuration(300);
        animate.setFillAfter(true);
        viewPager.startAnimation(animate);
        viewPager.setVisibility(View.VISIBLE);

        TranslateAnimation animCaption = new TranslateAnimation(
                0f, 0f, 0f, viewPager.getHeight());
        animCaption.setDuration(300);
        animCaption.setFillAfter(true);
        rlCaptionView.startAnimation(animCaption);
        rlCaptionView.setVisibility(View.INVISIBLE);
    }

    private void showCaption() {
        // Collapses the menu first so its expanded buttons slide away with it.
        floatingMenu.collapse();
        TranslateAnimation animFab = new TranslateAnimation(0, viewPager.getWidth(), 0f, 0f);
        animFab.setDuration(500);
        animFab.setFillAfter(true);
        floatingMenu.startAnimation(animFab);
        floatingMenu.setVisibility(View.INVISIBLE);

        TranslateAnimation animate = new TranslateAnimation(
                0f, 0f, 0f, viewPager.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        viewPager.startAnimation(animate);
        viewPager.setVisibility(View.INVISIBLE);

        TranslateAnimation animCaption = new TranslateAnimation(
                0f, 0f, viewPager.getHeight(), 0f);
        animCaption.setDuration(300);
        animCaption.setFillAfter(true);
        rlCaptionView.startAnimation(animCaption);
        rlCaptionView.setVisibility(View.VISIBLE);
    }

    /**
     * An interstitial that has finished loading is shown each time the activity starts, and any
     * exception from showing it is ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (mInterstitialAd.isLoaded()) {
            try {
                mInterstitialAd.show();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Loads a new interstitial with a default request; an exception while loading is shown as a
     * toast.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Toast.makeText(this, "Update Check Failed!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs the screenshot steps in order. onPreExecute runs on the main thread to capture the
     * view, choose fileName and fire the alarm, and doInBackground then writes the file off the
     * main thread.
     */
    private class ScreenShotFileTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are drawn here on the main thread; only the saving runs in the background.
            bitmap = takeScreenshot();
            // nextInt(990000) returns 0 to 989999, so names range from 10000.png to 999999.png,
            // and equal draws produce the same name.
            int randNum = r.nextInt(990000) + 10000;
            fileName = randNum + ".png";
            setScreenShotLocalMessage(getApplicationContext());
            // The toast appears before saving finishes, so it announces the target path whether or
            // not the write later succeeds.
            Toast.makeText(getApplicationContext(), "File saving to /sdcard/Batti Aayo!/" + fileName, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
