/*
 * Activity that lets the user redraw a signature and returns it as PNG bytes. SignaturePad draws
 * the incoming image scaled into an off-screen bitmap once it is laid out, and draws touch strokes
 * on that bitmap. Save compresses the bitmap, or the unchanged start image if layout never
 * happened.
 */
package com.dalsatia.radon.dalsatia.views.signatureactivityclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: starts from the PNG bytes under "Signature", the finger draws strokes, Clear
 * empties the pad, Save returns the pad as PNG bytes under "Signature" with RESULT_OK, Cancel
 * returns nothing.
 */
public class SignatureActivity extends BaseFragmentActivity {

    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setTitle(R.string.signature_title);

        // The caller must pass decodable image bytes, because the pad takes its aspect ratio from
        // this image.
        byte[] bytes = getIntent().getByteArrayExtra("Signature");
        signaturePad = new SignaturePad(this, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        ((FrameLayout) findViewById(R.id.signature_pad_container)).addView(signaturePad,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void clearButtonClicked(View view) {
        signaturePad.clear();
    }

    public void cancelButtonClicked(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void saveButtonClicked(View view) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; areas erased by Clear stay
        // transparent in the result.
        signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        Intent result = new Intent();
        result.putExtra("Signature", stream.toByteArray());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Keeps the signature in a bitmap of the view's size; touch moves draw lines on it.
     */
    private static class SignaturePad extends View {
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Bitmap startImage;
        private Bitmap bitmap;
        private Canvas bitmapCanvas;
        private float lastX, lastY;

        /**
         * Strokes are 4 dp wide, converted to pixels through the screen density.
         */
        SignaturePad(Context context, Bitmap startImage) {
            super(context);
            this.startImage = startImage;
            setBackgroundColor(Color.WHITE);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * As wide as the screen, with the shape of the signature it was given, so the saved image
         * keeps the shape the report draws.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a width of 1080 and a 600x200 start image give a height of 360; with an
            // AT_MOST height of 300, the height is cut to 300.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * ((float) startImage.getHeight() / startImage.getWidth()));
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w <= 0 || h <= 0) {
                return;
            }
            // On the first layout the start image is the source; on later size changes the current
            // bitmap is used, so strokes already drawn carry over, rescaled.
            Bitmap old = bitmap != null ? bitmap : startImage;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            // the earlier signature is fitted into the pad, keeping its aspect ratio
            float scale = Math.min((float) w / old.getWidth(), (float) h / old.getHeight());
            // For 1080x300 and a 600x200 source, the scale is min(1.8, 1.5) = 1.5, giving 900x300
            // centred at (90, 0, 990, 300).
            int dw = (int) (old.getWidth() * scale);
            int dh = (int) (old.getHeight() * scale);
            Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
            bitmapCanvas.drawBitmap(old, null, dst, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches arrive before the first layout are not handled, since there is no bitmap to
            // draw on yet.
            if (bitmapCanvas == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // A point is drawn on touch-down so a tap without movement still leaves a dot.
                    bitmapCanvas.drawPoint(lastX, lastY, strokePaint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Batched historical samples are drawn in order before the current position,
                    // so fast moves give a connected line rather than straight chords.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Other actions, such as cancel or second-finger events, are not consumed.
                    return false;
            }
            invalidate();
            return true;
        }

        private void lineTo(float x, float y) {
            bitmapCanvas.drawLine(lastX, lastY, x, y, strokePaint);
            // The end point becomes the start of the next segment, so consecutive calls join into
            // one stroke.
            lastX = x;
            lastY = y;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }

        void clear() {
            if (bitmap != null) {
                // Erasing to transparent shows the view's white background on screen.
                bitmap.eraseColor(Color.TRANSPARENT);
                invalidate();
            }
        }

        Bitmap getBitmap() {
            // not laid out yet: the signature it was given is unchanged
            return bitmap != null ? bitmap : startImage;
        }
    }
}
