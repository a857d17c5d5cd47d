/*
 * Shows a non-cancellable single-choice dialog with nothing preselected, so the user must pick a
 * load-shedding group, then stores the pick in the application. If a group was already set, the
 * host activity goes back. Otherwise the flag is marked set and the activity restarts from its own
 * intent. Both paths use a fade.
 */
package com.zenvirix.avinash.loadsheddingnepal.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.R;

public class GroupAlert extends DialogFragment {
    private Activity mActivity;
    private BattiAayoApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app= BattiAayoApplication.getInstance();
        // The host activity is cached here because the click listener navigates it.
        mActivity=getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_group);
        setCancelable(false);
        // -1 leaves every item unchecked.
        builder.setSingleChoiceItems(R.array.group, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.setSelectedGroup(which);
                if(app.isGroupSet()){
                    mActivity.onBackPressed();
                    mActivity.overridePendingTransition(R.anim.fadein,R.anim.fadeout);}
                else{
                    app.setGroupSet(true);
                    Intent intent=mActivity.getIntent();
                    mActivity.finish();
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fadein,R.anim.fadeout);}
                dialog.cancel();
            }
        });
        return builder.create();
    }

}
