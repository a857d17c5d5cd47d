/*
 * Settings screen for a load-shedding schedule app. It shows settings held in static fields on
 * Constants as checkboxes and labels, and writes changes back through the BattiAayoApplication
 * instance. setLocalMessage schedules the reminder alarm. It finds the next light change from the
 * selected group's schedule for today, or tomorrow if none is left, minus the lead time chosen on
 * the seekbar. It then sets a one-shot wake-up alarm aimed at MyReceiver. Tapping a row toggles
 * its checkbox and falls through to that checkbox's handler. Leaving the screen rebuilds
 * MainActivity so the new settings appear there.
 */
package com.zenvirix.avinash.loadsheddingnepal.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.adapters.ThemeAdapter;
import com.zenvirix.avinash.loadsheddingnepal.extras.GroupAlertOnSettings;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;
import com.zenvirix.avinash.loadsheddingnepal.receiver.MyReceiver;
import com.zenvirix.avinash.loadsheddingnepal.utils.NetworkUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class SettingsActivity extends ActionBarActivity
    implements View.OnClickListener {
   private BattiAayoApplication app;
   private TextView groupTV;
   private TextView themeTV;
   private CheckBox is24hrCheckBox;
   private TextView subtitle12hour;
   private CheckBox isNepaliCheckBox;
   private TextView subtitleFont;
   private CheckBox isNotificationOn;
   private TextView notifyText;
   private SeekBar seekBar;
   private CheckBox cbEarthquakeAlert;
   /**
    * These public static fields are reassigned in every onCreate, so they hold the views of the
    * most recently created settings screen.
    */
   public static TextView tvEpicenter;
   public static TextView tvTime;
   public static ProgressBar progressBar;

   /**
    * Comparing build version.
    */
   public static boolean checkVersion() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
   }

   /**
    * Calculate time in minute depending on seekbar position.
    */
   public static int progressToMinute(int minute) {
      switch (minute) {
      case 0:
         return 2;
      case 1:
         return 5;
      case 2:
         return 10;
      case 3:
         return 15;
      case 4:
         return 20;
      case 5:
         return 25;
      case 6:
         return 30;
      case 7:
         return 35;
      case 8:
         return 40;
      case 9:
         return 45;
      case 10:
         return 50;
      case 11:
         return 55;
      }
      return 0;
   }

   /**
    * Set alarm for reminder.
    */
   public static void setLocalMessage(Context context) {
      BattiAayoApplication app = BattiAayoApplication.getInstance();
      Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
      Calendar alarmtime = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
      int hour = current.get(Calendar.HOUR_OF_DAY);
      int minute = current.get(Calendar.MINUTE);
      // Rotates the weekday by group to pick a schedule list, with Sunday as day 0. For example,
      // group 2 on a Wednesday (DAY_OF_WEEK 4) gives (7 - 2 + 3) % 7 = 1. The added 7 keeps the
      // sum non-negative for group indexes up to 7.
      int k = (7 - app.getSelectedGroup() + (current.get(Calendar.DAY_OF_WEEK) - 1)) % 7;
      BattiAayoTime battiTime = app.getList(k);
      // Converts the lead to milliseconds. Seek progress 3 gives 15 minutes, which is 900000 ms.
      long lead = (60 * 1000) * progressToMinute(Constants.SeekProgress);
      long nextLeft = battiTime.calcNextLeftForLight(hour, minute, lead);
      // With no boundary left today (-1), tomorrow's list is read with the hour taken as hour - 24.
      if (nextLeft == -1) {
         nextLeft = app.getList((k + 1) % 7).calcNextLeftForLight(hour - 24, minute, lead);
      }
      // nextLeft is used as a millisecond offset from now, so the alarm fires that long after the
      // current instant.
      alarmtime.setTimeInMillis(current.getTimeInMillis() + nextLeft);
      Log.i("SET TIME ===", "" + current.getTime());
      Log.i("Result TIME===", "" + alarmtime.getTime());
      Intent myIntent = new Intent(context, MyReceiver.class);
      // Every call uses the same receiver intent and request code 0. AlarmManager.set then
      // replaces a pending alarm for it rather than adding a second one.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime.getTimeInMillis(), pendingIntent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings);
      this.app = BattiAayoApplication.getInstance();
      View selectGroup = findViewById(R.id.selectGroupLL);
      View selectTheme = findViewById(R.id.selectThemeLL);
      View aboutUs = findViewById(R.id.aboutUsLL);
      this.groupTV = (TextView) findViewById(R.id.groupTV);
      this.themeTV = (TextView) findViewById(R.id.themeTV);
      RelativeLayout datetimeRL = (RelativeLayout) findViewById(R.id.datetimeRL);
      RelativeLayout fontRL = (RelativeLayout) findViewById(R.id.fontRL);
      this.subtitle12hour = (TextView) findViewById(R.id.subtitle12hour);
      this.subtitle12hour.setText(Constants.is24Hr ? R.string.in24Hr : R.string.in12Hr);
      this.is24hrCheckBox = (CheckBox) findViewById(R.id.cb24Hr);
      this.is24hrCheckBox.setChecked(Constants.is24Hr);
      this.isNepaliCheckBox = (CheckBox) findViewById(R.id.cbFont);
      // The font setting is stored as a language code, and "ne" means the Nepali option is
      // checked.
      this.isNepaliCheckBox.setChecked(Constants.font.equals("ne"));
      this.subtitleFont = (TextView) findViewById(R.id.subtitleFont);
      this.subtitleFont.setText(Constants.font.equals("ne") ? R.string.used_font : R.string.using_font);
      RelativeLayout notificationRL = (RelativeLayout) findViewById(R.id.notificationRL);
      this.isNotificationOn = (CheckBox) findViewById(R.id.cbNotification);
      this.isNotificationOn.setChecked(Constants.isNotify);
      this.seekBar = (SeekBar) findViewById(R.id.seekBar);
      this.notifyText = (TextView) findViewById(R.id.notifyTime);
      RelativeLayout earthquakeAlertRL = (RelativeLayout) findViewById(R.id.earthquakeAlertRL);
      tvEpicenter = (TextView) findViewById(R.id.tvEpicenter);
      tvEpicenter.setText(app.mEarthquakeData.getEpicenter());
      tvTime = (TextView) findViewById(R.id.tvTime);
      // The earthquake timestamp is formatted with the device locale as an abbreviated date plus
      // time.
      tvTime.setText(DateUtils.formatDateTime(this, app.mEarthquakeData.getEqdt(),
              DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
      this.cbEarthquakeAlert = (CheckBox) findViewById(R.id.cbEarthquakeAlert);
      this.cbEarthquakeAlert.setChecked(Constants.shouldEqAlert);
      progressBar = (ProgressBar) findViewById(R.id.progressBar);
      if (!checkVersion()) {
          fontRL.setVisibility(View.GONE);
      }
      // The lead-time controls are visible only while notifications are on. Otherwise the saved
      // progress is restored and shown in minutes.
      if (!Constants.isNotify) {
         seekBar.setVisibility(View.GONE);
         notifyText.setVisibility(View.GONE);
      } else {
         seekBar.setProgress(Constants.SeekProgress);
         notifyText.setText(progressToMinute(Constants.SeekProgress) + " Minutes");
      }
      selectGroup.setOnClickListener(this);
      selectTheme.setOnClickListener(this);
      datetimeRL.setOnClickListener(this);
      fontRL.setOnClickListener(this);
      aboutUs.setOnClickListener(this);
      this.is24hrCheckBox.setOnClickListener(this);
      this.isNepaliCheckBox.setOnClickListener(this);
      notificationRL.setOnClickListener(this);
      this.isNotificationOn.setOnClickListener(this);
      earthquakeAlertRL.setOnClickListener(this);
      cbEarthquakeAlert.setOnClickListener(this);
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         // Android also calls this for setProgress from code, so the setProgress calls in setAlert
         // write Constants.SeekProgress and save it here as well.
         public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            notifyText.setText(progressToMinute(progress) + " Minutes");
            Constants.SeekProgress = progress;
            app.setSeekPosition();
         }

         public void onStartTrackingTouch(SeekBar seekbar) {
         }

         // The alarm is rescheduled only when the thumb is released, not on every step, and only
         // if notifications are on.
         public void onStopTrackingTouch(SeekBar seekbar) {
            if (Constants.isNotify) {
               setLocalMessage(getApplicationContext());
            }
         }
      });

      // Records a screen view under the name "Setting" with the app tracker.
      Tracker t = app.getTracker(BattiAayoApplication.TrackerName.APP_TRACKER);
      t.setScreenName("Setting");
      t.send(new HitBuilders.AppViewBuilder().build());
   }

   /**
    * Group and theme labels are read again on each resume. The stored indexes pick entries from
    * the string arrays, so they must stay within those arrays' bounds.
    */
   protected void onResume() {
      super.onResume();
      this.groupTV.setText(getString(R.string.current_group) + ": "
              + getResources().getStringArray(R.array.group)[app.getSelectedGroup()]);
      this.themeTV.setText(getResources().getStringArray(R.array.theme)[app.getSelectedTheme()]);
   }

   public void onClick(View v) {
      switch (v.getId()) {
         // Tapping the earthquake row asks the application for a fresh earthquake update when a
         // network is available, and otherwise shows a toast.
         case R.id.earthquakeAlertRL:
            if (NetworkUtils.isNetworkAvailable(this)) {
               BattiAayoApplication.getInstance().fetchEarthquakeUpdate(false, true);
            } else {
               Toast.makeText(this, "No Internet Available", Toast.LENGTH_SHORT).show();
            }
            break;
         case R.id.cbEarthquakeAlert:
            cbEarthquakeAlert.setChecked(cbEarthquakeAlert.isChecked());
            setEqAlert();
            break;
         case R.id.selectThemeLL:
            // Picking a theme in the grid stores its position, closes the dialog and calls
            // onBackPressed, which leaves this screen and rebuilds MainActivity with the new
            // theme.
            final Dialog dialog = new Dialog(this);
            dialog.setTitle(getString(R.string.theme));
            View view = getLayoutInflater().inflate(R.layout.theme_choose_layout, null);
            GridView listView = (GridView) view.findViewById(R.id.listView);
            listView.setAdapter(new ThemeAdapter(getApplicationContext(), app.getSelectedTheme()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  app.setSelectedTheme(position);
                  dialog.dismiss();
                  onBackPressed();
               }
            });
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
            break;
         case R.id.selectGroupLL:
            // Group selection happens in a dialog fragment. The group label here is refreshed in
            // onResume and reloadTextView.
            GroupAlertOnSettings dialogFragment = new GroupAlertOnSettings();
            dialogFragment.show(getSupportFragmentManager(), "Group Setting");
            break;
         case R.id.datetimeRL:
            // A row tap flips the checkbox and then falls through with no break into the checkbox
            // case. Both paths end in set24Hr, since a direct tap on the checkbox has already
            // toggled it.
            this.is24hrCheckBox.setChecked(!this.is24hrCheckBox.isChecked());
         case R.id.cb24Hr:
            set24Hr();
            break;
         case R.id.fontRL:
            // Same fall-through as the 24-hour row: flip the checkbox, then run setNepali.
            isNepaliCheckBox.setChecked(!isNepaliCheckBox.isChecked());
         case R.id.cbFont:
            setNepali();
            break;
         case R.id.notificationRL:
            // Same fall-through: flip the notification checkbox, then run setAlert.
            this.isNotificationOn.setChecked(!this.isNotificationOn.isChecked());
         case R.id.cbNotification:
            setAlert();
            break;
         case R.id.aboutUsLL:
            // Builds the about dialog from a layout, with a button that opens the app's store
            // listing and one that dismisses.
            View dialogView = getLayoutInflater().inflate(R.layout.layout_about_us, null, false);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Aayo Batti and Loadshedding")
                    .setView(dialogView)
                    .setCancelable(true)
                    .setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                          startActivity(new Intent(Intent.ACTION_VIEW,
                                  Uri.parse("market://details?id=com.zenvirix.avinash.loadsheddingnepal")));
                          dialog.cancel();
                       }
                    })
                    .setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                          dialog.cancel();
                       }
                    })
                    .create();
            alertDialog.show();
            break;
      }
   }

   /**
    * Copies the checkbox state into Constants first, because the application applies the
    * earthquake notification setting from that field.
    */
   private void setEqAlert() {
      Constants.shouldEqAlert = cbEarthquakeAlert.isChecked();
      app.setEarthquakeNotification();
   }

   /**
    * Turning reminders on shows the lead controls, saves the status, restores the saved lead and
    * schedules the next alarm. Turning them off resets the lead index to 0, hides the controls and
    * saves the status.
    */
   private void setAlert() {
      Constants.isNotify = this.isNotificationOn.isChecked();
      if (Constants.isNotify) {
         this.seekBar.setVisibility(View.VISIBLE);
         this.notifyText.setVisibility(View.VISIBLE);
         this.app.setNotificationStatus();
         // If this changes the value, the seekbar listener fires and saves Constants.SeekProgress
         // again through setSeekPosition.
         this.seekBar.setProgress(Constants.SeekProgress);
         this.notifyText.setText(progressToMinute(Constants.SeekProgress) + " Minutes");
         setLocalMessage(getApplicationContext());
      } else {
         Constants.SeekProgress = 0;
         this.seekBar.setVisibility(View.GONE);
         this.notifyText.setVisibility(View.GONE);
         this.app.setNotificationStatus();
         this.seekBar.setProgress(Constants.SeekProgress);
      }
   }

   /**
    * Stores "ne" or "en" from the checkbox, has the application apply the locale, then refreshes
    * the labels on this screen without recreating the activity.
    */
   private void setNepali() {
      Constants.font = isNepaliCheckBox.isChecked() ? "ne" : "en";
      this.subtitleFont.setText(Constants.font.equals("ne") ? R.string.used_font : R.string.using_font);
      this.app.setNeLocale();
      reloadTextView();
   }

   /**
    * Stores the clock format from the checkbox, updates its subtitle and has the application save
    * it.
    */
   private void set24Hr() {
      Constants.is24Hr = this.is24hrCheckBox.isChecked();
      this.subtitle12hour.setText(Constants.is24Hr ? R.string.in24Hr : R.string.in12Hr);
      this.app.set24hrClock();
   }

   /**
    * After this screen finishes, MainActivity is rebuilt so changed settings take effect. It
    * relies on MainActivity.mainActivity being set. API 11 and up use recreate; older versions
    * finish it and start it again.
    */
   public void onBackPressed() {
      super.onBackPressed();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         MainActivity.mainActivity.recreate();
      } else {
         // Reuses this activity's own intent, retargeted at MainActivity, and turns off the
         // animation for the restart.
         Intent intent = getIntent();
         intent.setClass(this, MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
         MainActivity.mainActivity.finish();
         startActivity(intent);
         overridePendingTransition(0, 0);
      }
      // Applies the fade transition to leaving this screen, after any zero-duration override set
      // above.
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
   }

   /**
    * Sets the title and each static label again from resources, so they show the strings for the
    * locale set by setNeLocale. The group and theme labels are rebuilt the same way as in
    * onResume.
    */
   public void reloadTextView() {
      getSupportActionBar().setTitle(getString(R.string.action_setting));

      TextView tvGeneral = (TextView) findViewById(R.id.tvGeneral);
      tvGeneral.setText(getString(R.string.general));

      TextView tvTitleGroup = (TextView) findViewById(R.id.tvTitleGroup);
      tvTitleGroup.setText(getString(R.string.select_group));

      TextView ivTitleTheme = (TextView) findViewById(R.id.ivTitleTheme);
      ivTitleTheme.setText(getString(R.string.theme));

      TextView title12hour = (TextView) findViewById(R.id.title12hour);
      title12hour.setText(getString(R.string.use24hour));

      TextView tvTitleAboutUs = (TextView) findViewById(R.id.tvTitleAboutUs);
      tvTitleAboutUs.setText(getString(R.string.action_about));

      TextView tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
      tvAboutUs.setText(getString(R.string.app_name));

      TextView tvTitleNotify = (TextView) findViewById(R.id.tvTitleNotify);
      tvTitleNotify.setText(getString(R.string.select_notify_time));

      this.subtitle12hour.setText(Constants.is24Hr ? R.string.in24Hr : R.string.in12Hr);
      this.subtitleFont.setText(Constants.font.equals("ne") ? R.string.used_font : R.string.using_font);
      this.groupTV.setText(getString(R.string.current_group) + ": "
              + getResources().getStringArray(R.array.group)[this.app.getSelectedGroup()]);
      this.themeTV.setText(getResources().getStringArray(R.array.theme)[this.app.getSelectedTheme()]);
   }

   /**
    * Activity start and stop are reported to Google Analytics in pairs so it can track the
    * session.
    */
   @Override
   public void onStart() {
      super.onStart();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
   }
}
