/*
 * Shared base for the app's screens: it wires the floating action menu buttons to navigation,
 * schedule refresh and background cycling, and applies themed backgrounds fetched as JSON. Each
 * button handler first collapses floatingMenu, which subclasses assign, and ignores the click when
 * the button is fully transparent. nextBg moves index one day forward, maps it to a weekday image
 * id of the current theme, and passes it to fetchVimvoxThemeForNext. That method reads Volley's
 * cache or issues a GET, and both paths end in setVimvoxThemeForNext, which writes to
 * MainActivity's static caption, button, pager and target.
 */
package com.zenvirix.avinash.loadsheddingnepal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.model.VimvoxTheme;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BaseActivity extends ActionBarActivity {
    private String TAG = "BaseActivity";

	// instance of the application
	protected BattiAayoApplication app;

    /**
     * Set by subclasses such as GroupActivity in onCreate and compared on resume to spot a change
     * of the device time zone.
     */
    protected String initialTimeZone;

    /**
     * Assigned by subclasses after setContentView and stays null otherwise, which Collapse
     * tolerates.
     */
    protected FloatingActionsMenu floatingMenu;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content view, since window features
        // cannot be requested once content has been added.
        this.supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);

		// Application singleton used by every handler below; subclasses can rely on it once
		// super.onCreate has returned.
		app = BattiAayoApplication.getInstance();
	}

    public void changeTorch(View v) {
        Collapse();
        // A fully transparent button (alpha 0) is treated as hidden, so its click does nothing;
        // the same check guards each handler below.
        if(ViewHelper.getAlpha(v)==0){}
        else{
            Intent intent = new Intent(this, FlashTorchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.fadeout);
        }
    }

    /**
     * Closes the floating menu if it is open, so it does not stay expanded behind a new screen or
     * a refresh; a null menu is skipped.
     */
    private void Collapse(){
        if(floatingMenu != null && floatingMenu.isExpanded())
        {
            floatingMenu.collapse();
        }
    }
    /**
     * Number of days ahead of today whose background nextBg last requested; it starts at 0, grows
     * by one per press, and getDayPosition wraps it to a weekday.
     */
    private int index = 0;
    public void nextBg(View v) {
        Collapse();
        if(ViewHelper.getAlpha(v)==0){}
        else{
            // With no theme object there is no image id to pick, so the user is asked to retry.
            if(app.getCurrentVimvoxTheme() == null){
                Toast.makeText(getApplicationContext(),"Please Try Again", Toast.LENGTH_SHORT).show();
            }else{
                List<String> imageList = new ArrayList<String>();
                // Slots 1 to 7 hold Sunday to Saturday, matching Calendar.DAY_OF_WEEK numbering.
                // getDayPosition gives 0 for Saturday, so slot 0 holds Saturday too.
                imageList.add(0,app.getCurrentVimvoxTheme().getSat());
                imageList.add(1,app.getCurrentVimvoxTheme().getSun());
                imageList.add(2,app.getCurrentVimvoxTheme().getMon());
                imageList.add(3,app.getCurrentVimvoxTheme().getTue());
                imageList.add(4,app.getCurrentVimvoxTheme().getWed());
                imageList.add(5,app.getCurrentVimvoxTheme().getThu());
                imageList.add(6,app.getCurrentVimvoxTheme().getFri());
                imageList.add(7,app.getCurrentVimvoxTheme().getSat());

                // Logs the same slot that the next line requests, because ++index there yields
                // index+1.
                Log.i("Position ===",""+getDayPosition(index+1));
                // The pre-increment makes the first press show tomorrow: on a Tuesday with index
                // 0, getDayPosition(1) returns (1+3)%7 = 4, the Wednesday slot.
                fetchVimvoxThemeForNext(imageList.get(getDayPosition(++index)),true);
            }
        }
    }

    /**
     * Turns an offset in days from today, in Nepal time (GMT+05:45), into a list slot by adding
     * DAY_OF_WEEK (1 for Sunday to 7 for Saturday) and taking the result modulo 7, so it is 0 to
     * 6. For example, Saturday (7) with offset 1 gives 8%7 = 1, Sunday, and Friday (6) with offset
     * 1 gives 0, Saturday.
     */
    private int getDayPosition(int index) {
        // current date
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));

        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int dayPosition = 0;
        switch (day) {
            case 1: { //sunday
                dayPosition = (index+1)%7;
            } break;
            case 2: { //monday
                dayPosition = (index+2)%7;
            } break;
            case 3: { //tuesday
                dayPosition = (index+3)%7;
            } break;
            case 4: {
                dayPosition = (index+4)%7;
            } break;
            case 5: {
                dayPosition = (index+5)%7;
            } break;
            case 6: {
                dayPosition = (index+6)%7;
            } break;
            case 7: {
                dayPosition = (index+7)%7;
            } break;
            default: {
                dayPosition = 1;
            } break;
        }
        return dayPosition;
    }

    public void settingPage(View v) {
        Collapse();
        if(ViewHelper.getAlpha(v)==0){}
        else{
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.fadeout);
        }
    }

    public void refresh(View v) {
        Collapse();
        if(ViewHelper.getAlpha(v)==0){}
        else{
            // Reloads the schedule through the application, passing this activity as the context.
            app.fetchSchedule(this);
        }
    }

    public void group(View v) {
        Collapse();
        if(ViewHelper.getAlpha(v)==0){}
        else{
            Intent intent = new Intent(this, GroupActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.fadeout);
        }
    }

    public void home(View v) {
        Collapse();
        if(ViewHelper.getAlpha(v)==0){}
        else{
            // Home finishes this screen, returning to whatever started it, with the same fade.
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.fadeout);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Applied after super.onBackPressed so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

	/**
	 * Recreates the given activity with a fade transition.
	 * 
	 * @param activity
	 */
	public void reload(Activity activity) {
		// recreate exists from Honeycomb on and keeps the same activity class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.recreate();
		} else {
			// Older releases restart by hand: the passed activity's intent is retargeted to
			// MainActivity, whichever activity was passed, and is started with animations off
			// after that activity finishes.
			Intent intent = activity.getIntent();
			intent.setClass(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.finish();
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
        // Runs on both paths, so the fade follows either the recreate or the manual restart.
        activity.overridePendingTransition(R.anim.fadein,
                R.anim.fadeout);
	}

    /**
     * Uses the cached theme response if present, otherwise fetches it.
     * @param objectId
     * @param toLoad
     */
    public void fetchVimvoxThemeForNext(String objectId, boolean toLoad) {
        // A theme object is addressed by appending its object id to the base URL, and the same
        // string is the Volley cache key.
        String vUrl = ResourceUtils.getVimvoxUrl() + objectId;
        Cache cache = app.getRequestQueue().getCache();
        Cache.Entry entry = cache.get(vUrl);

        // With no cached response, the network request applies the theme later, asynchronously,
        // when the server answers.
        if (entry == null) {
            fetchThemeForNext(vUrl,toLoad);
            Log.i("Data From ===", "Internet");
        } else {
            String data = null;
            try {
                // A cached body is raw bytes and is decoded as UTF-8, then parsed the same way as
                // a fresh response.
                data = new String(entry.data, "UTF-8");
                Log.i("Data From ===","Case: "+ data);
                setVimvoxThemeForNext(data,toLoad);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetching the Vimvox background theme object from the given URL
     */

    private void fetchThemeForNext(String vUrl, final boolean toLoad) {

        // Volley delivers this listener on the main thread, so setVimvoxThemeForNext can touch
        // views directly.
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, vUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                setVimvoxThemeForNext(response,toLoad);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a debug log is written, and the current background stays as it
                // was.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Each request carries the application id and REST key taken from ResourceUtils.
                headers.put("X-Parse-Application-Id", ResourceUtils.getAppId());
                headers.put("X-Parse-REST-API-Key", ResourceUtils.getRestApiKey());
                return headers;
            }
        };

        // Caching stores the response under vUrl, so the next request for this theme takes the
        // cache branch of fetchVimvoxThemeForNext.
        jsonObjReq.setShouldCache(true);
        // Sets a 9000 ms initial timeout with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        app.addToRequestQueue(jsonObjReq);
    }

    /**
     * Parses the theme JSON with the application's Gson. With toLoad true it rewrites
     * MainActivity's static caption and button and loads the image into MainActivity.mTarget, so
     * those statics must already be set; with toLoad false it only prefetches the image.
     */
    private void setVimvoxThemeForNext(String response,final boolean toLoad) {
        final VimvoxTheme vTheme = app.gson.fromJson(response, VimvoxTheme.class);

        if(toLoad) {


            // If setting the caption throws, it is blanked so that the previous theme's text does
            // not remain; the button text below is handled the same way.
            try {
                MainActivity.tvCaption.setText(Html.fromHtml(vTheme.getImgCaption()));
            } catch (Exception e) {
                MainActivity.tvCaption.setText("");
            }
            try {
                MainActivity.btnClick.setText(vTheme.getButtonCaption());
            } catch (Exception e) {
                MainActivity.btnClick.setText("");
            }
            // A fresh listener replaces the old one, so the button follows the theme just applied.
            MainActivity.btnClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String buttonLink = vTheme.getButtonLink();
                    // Any link containing tel: is dialled directly with ACTION_CALL, and a failure
                    // to start the call is only printed.
                    if (buttonLink.contains("tel:")) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse(buttonLink));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (buttonLink.startsWith("https://") || buttonLink.startsWith("http://")) {
                        } else {
                            // missing "http://" or "https://" prefix
                            buttonLink = "http://" + buttonLink;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("Error:", e.getMessage());
                        }
                    }
                }
            });

            // The image is decoded at the pager's current size and center-cropped, so it fills the
            // background without distortion.
            BattiAayoApplication.getPicasso()
                    .load(vTheme.getImgUrl())
                    .priority(Picasso.Priority.HIGH)
                    .resize(MainActivity.viewPager.getWidth(), MainActivity.viewPager.getHeight())
                    .centerCrop()
                    .into(MainActivity.mTarget);
        }else{
            // fetch() downloads the image with no target, and this memory policy neither reads nor
            // writes Picasso's memory cache.
            BattiAayoApplication.getPicasso()
                    .load(vTheme.getImgUrl())
                    .priority(Picasso.Priority.HIGH)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fetch();
        }
    }
}
