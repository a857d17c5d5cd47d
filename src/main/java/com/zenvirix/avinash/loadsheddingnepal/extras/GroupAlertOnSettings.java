/*
 * Lets the user change the load-shedding group in a cancellable single-choice dialog that opens
 * with the stored group checked. The pick is saved to the application at once. If a group was
 * already set, the host activity goes back; otherwise the flag is set and the activity restarts
 * from its own intent. Each path uses a fade.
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

public class GroupAlertOnSettings extends DialogFragment {
    private Activity mActivity;
    private BattiAayoApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=BattiAayoApplication.getInstance();
        mActivity=getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_group);
        // Preselecting the stored group needs app, which onCreate assigns before this dialog is
        // built.
        builder.setSingleChoiceItems(R.array.group, app.getSelectedGroup(), new DialogInterface.OnClickListener() {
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
                // The dialog is cancelled only after navigation has been started.
                dialog.cancel();
            }
        });
        return builder.create();
    }

}
