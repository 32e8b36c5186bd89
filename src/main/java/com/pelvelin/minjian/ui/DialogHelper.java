/*
 * Wraps the dialogs and toasts that screens use, all tied to the injected context. The message
 * dialog and the progress dialog are each built on first use and then kept, so later calls only
 * change their text and show them again. Each confirm call builds a new dialog. Null messages and
 * null responses are ignored rather than shown.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Handle dialog utilities.
 * 	The message dialog is created only once; later calls change its title and message.
 */
@EBean
public class DialogHelper {
    /**
     * Context that owns every dialog and toast this helper creates.
     */
    @RootContext
    Context context;
    AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    public void showMessage(String title, String message){
        // Built once with a single confirm button that only dismisses; title and message are set
        // on every call.
        if(alertDialog==null){
            alertDialog=new AlertDialog.Builder(context)
                    .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    public void showConfirmById(int titleId, int messageId, final DialogInterface.OnClickListener listener) {
        // Resolves both string resources, then behaves exactly like showConfirm.
        showConfirm(context.getString(titleId), context.getString(messageId), listener);
    }

    /**
     * Cancel only dismisses; OK forwards the click to the listener when one is given, so with a
     * null listener OK just closes the dialog.
     */
    public void showConfirm(String title, String message, final DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(true).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClick(dialog, which);
                    }
                }).create().show();
    }

    public void showProgress(String message){
        if(progressDialog==null){
            progressDialog=new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the back key cannot close it; only hideProgress does.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress(){
        // Does nothing when the dialog was never created or is already hidden.
        if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
    }

    public void showToast(final String message){
        // A null message shows nothing, so callers may pass an error text that can be absent.
        if(message!=null){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    //Error Message
    public void showError(final BaseResponse baseResponse){
        // A null response shows nothing.
        if (baseResponse != null) showToast(BaseResponse.getErrorMessage(baseResponse));
    }

    public void finishActivity(Activity activity, boolean homeActivity){
        activity.finish();
        if (homeActivity) {
            // With homeActivity set, this activity and those below it in the task with the same
            // affinity are finished.
            activity.finishAffinity();
        } else {
            activity.finish();
        }

    }
}
