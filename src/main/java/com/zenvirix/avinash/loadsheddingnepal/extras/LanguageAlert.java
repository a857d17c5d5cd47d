/*
 * Shows a non-cancellable single-choice dialog with nothing preselected. It stores the chosen
 * language in the application, closes, and then opens GroupAlert so a group is picked next.
 */
package com.zenvirix.avinash.loadsheddingnepal.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.R;

public class LanguageAlert extends DialogFragment {
    private Activity mActivity;
    private BattiAayoApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app= BattiAayoApplication.getInstance();
        mActivity=getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_language);
        // setCancelable(false) stops the user from dismissing the dialog without making a choice.
        setCancelable(false);
        builder.setSingleChoiceItems(R.array.language_group, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.setSelectedLanguage(which);
                dialog.cancel();
                // GroupAlert is shown through the support fragment manager under the tag "Group
                // Setting", which continues the chain of setup dialogs.
                GroupAlert groupAlert=new GroupAlert();
                groupAlert.show(getFragmentManager(),"Group Setting");
            }
        });
        return builder.create();
    }

}
