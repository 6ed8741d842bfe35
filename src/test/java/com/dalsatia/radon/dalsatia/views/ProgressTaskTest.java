/*
 * Robolectric tests for ProgressTask on a fresh FragmentActivity. start() builds the task with a
 * listener that bumps the shared completed counter, executes it, and captures the progress dialog
 * it shows. One test runs the main looper until the listener fires, then checks the dialog and the
 * toast. The other presses the dialog's negative button and checks that cancelling finishes the
 * activity and never calls the listener.
 */
package com.dalsatia.radon.dalsatia.views;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dalsatia.radon.dalsatia.classes.ProgressTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProgressTaskTest {

    /**
     * JUnit makes a new test instance for each test method, so this counter starts at 0 each time.
     * That lets the exact checks for 1 and 0 catch a missing or repeated callback.
     */
    private final AtomicInteger completed = new AtomicInteger();
    private FragmentActivity activity;
    private ProgressTask task;
    private ProgressDialog dialog;

    private void start() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        task = new ProgressTask(activity, completed::incrementAndGet);
        task.execute();
        // Taken right after execute() and checked as showing with max 100, so both tests start
        // from a running task whose dialog is already up.
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(100, dialog.getMax());
    }

    @Test
    public void runsItsHundredStepsThenCallsListener() {
        start();
        // Runs queued main-looper work until the listener has been called, failing if the helper's
        // 30000 limit is reached first.
        assertTrue(idleMainLooperUntil(() -> completed.get() > 0, 30000));
        assertEquals(1, completed.get());
        assertEquals(99, dialog.getProgress()); // steps 0..99 of max 100
        assertFalse(dialog.isShowing());
        assertEquals("Finished successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTaskAndFinishesActivity() {
        start(); // pressed while the task runs (it takes 2 s)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // One idle pass runs the work the click posted, so the cancel flag, the finishing state
        // and the toast can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertTrue(activity.isFinishing());
        assertEquals("Canceling task", ShadowToast.getTextOfLatestToast());
        // Waits for the task to reach FINISHED after the cancel; only then does the zero count
        // show the listener was never called late.
        assertTrue(idleMainLooperUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 30000));
        assertEquals(0, completed.get());
        assertTrue(dialog.getProgress() < 99);
    }
}
