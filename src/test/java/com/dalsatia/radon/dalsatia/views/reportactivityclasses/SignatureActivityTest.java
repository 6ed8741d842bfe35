/*
 * Drives SignatureActivity under Robolectric and checks what it hands back. startPad launches the
 * pad with a bitmap packed as PNG bytes in the "Signature" extra, and sign sends a touch stroke to
 * the pad's drawing view. returned decodes the "Signature" bytes of the result intent, and
 * darkPixels counts the ink left in that picture. The one test checks two things: clear then save
 * returns a picture with no dark pixels, and cancel after drawing finishes with RESULT_CANCELED
 * and no result intent.
 */
package com.dalsatia.radon.dalsatia.views.reportactivityclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.views.signatureactivityclasses.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    /** Starts the pad the way ReportActivity does: the current signature as PNG bytes. */
    static SignatureActivity startPad(Bitmap current) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value 100, so the pad receives exactly the
        // pixels of current.
        current.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("Signature", png.toByteArray());
        return Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
    }

    /** A finger stroke across the middle of the pad. */
    static void sign(SignatureActivity activity) {
        // The drawing view is taken as child 0 of the container, so this depends on the pad being
        // the container's first child.
        View pad = ((ViewGroup) activity.findViewById(R.id.signature_pad_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        // All three events share the down time t and meta state 0. The stroke runs from x=10 to
        // width−10 and rises 20 px at the midpoint, so on a 400 px wide pad it passes x=10, 200
        // and 390.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, y - 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
    }

    static int darkPixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // A pixel counts as ink only when it is more than half opaque (alpha above 128)
                // and has little red (below 64). A transparent pixel fails the first test and a
                // white pixel fails the second.
                if (Color.alpha(p) > 128 && Color.red(p) < 64) n++;
            }
        }
        return n;
    }

    static Bitmap returned(Activity activity) {
        // If the activity set no result intent or no "Signature" extra, the decoding step fails
        // with a NullPointerException, because bytes is used without a check.
        byte[] bytes = shadowOf(activity).getResultIntent().getByteArrayExtra("Signature");
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void clearEmptiesThePadAndCancelReturnsNothing() {
        Bitmap old = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        // old is 200×50 all black, so it starts with 10,000 dark pixels, and any ink surviving
        // clear and save would show up in the count.
        old.eraseColor(Color.BLACK);
        SignatureActivity activity = startPad(old);
        activity.findViewById(R.id.signature_clear_button).performClick();
        activity.findViewById(R.id.signature_save_button).performClick();
        assertEquals(0, darkPixels(returned(activity)));

        // A fresh activity is started from the same picture, so the cancel check does not depend
        // on the first activity's state.
        SignatureActivity cancelled = startPad(old);
        sign(cancelled);
        cancelled.findViewById(R.id.signature_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
        assertTrue(cancelled.isFinishing());
    }
}
