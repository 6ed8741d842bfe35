package com.dalsatia.radon.dalsatia.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.dalsatia.radon.dalsatia.R;

// show a cancelable progress dialog while a task runs
public class ProgressTask extends AsyncTask<String, Integer, Boolean> {
    private DalsatiaProgressDialog dialog;
    private Context context;
    private OnTaskCompleted listener;
    private FragmentActivity activity;

    // constructor
    public ProgressTask(FragmentActivity activity, OnTaskCompleted listener) {
        this.activity = activity; // activity you are in when the task is called
        this.listener = listener; // listener on activity waiting for answer.

       // The activity doubles as the context for the dialog and the toasts.
       context = this.activity;
       dialog = new DalsatiaProgressDialog(context);
       // Runs for the Cancel button, whose handler calls cancel(), and for any other dialog cancel
       // such as the back key.
       dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
           @Override
           public void onCancel(DialogInterface dialog) {
               Toast.makeText(context,"Canceling task",Toast.LENGTH_LONG).show();
               // cancel(true) interrupts the sleeping worker; after that onCancelled runs instead
               // of onPostExecute, so the listener is not called.
               ProgressTask.this.cancel(true);     // stop the task using this task member fn
               ProgressTask.this.activity.finish(); // finish the calling activity
           }
       });
    }

    // show the cancelable progress dialog and start the work
    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    // this is run by main thread when caller issues cancel()
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    // perform the background task
    @Override
    protected Boolean doInBackground(final String... args) {
        try {

            // spin until job done.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                publishProgress(i);
            }

            return true;
        } catch (Exception e) {
            Log.e("tag", "error", e);
            return false;
        }
    }

    // update the progress shown in the dialog
    @Override
    protected void onProgressUpdate(final Integer... values) {
        dialog.setProgress(values[0]);
    }

    // dismiss the progress dialog and display final message
    @Override
    protected void onPostExecute(final Boolean success) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Called on success and failure alike, before the toast.
        listener.onTaskCompleted();
        if (success) {
            Toast.makeText(context, "Finished successfully", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Error, did not finish", Toast.LENGTH_LONG).show();
        }
    }

    // lets the caller discover when the asynch task completes
    public interface OnTaskCompleted{
        void onTaskCompleted();
    }

    // style the dialog
    public static class DalsatiaProgressDialog extends ProgressDialog {
        public DalsatiaProgressDialog(Context context) {
            super(context, R.style.DalsatiaProgressDialog);
            setMessage(context.getString(R.string.fetch_data_dialog_text));
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Matches the 100 steps published by doInBackground.
            setMax(100);
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
        }
    }
}
