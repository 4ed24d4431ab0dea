/*
 * Draws the view's bitmap clipped to a circle on top of a slightly larger circle that forms a
 * shadowed border ring. onMeasure derives viewWidth from the measured width minus the border on
 * both sides. onDraw uses viewWidth and borderWidth to place both circles, so the geometry follows
 * the last measure pass. Only the width sets the circle's size and position; the height does not
 * affect it.
 */
package com.tt.tr.tret.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularImageView extends AppCompatImageView {
    /**
     * Border thickness in pixels; setBorderWidth only redraws, so viewWidth reflects a new value
     * only after the next measure pass.
     */
    private int borderWidth = 4;
    private int viewWidth;
    private int viewHeight;
    private Bitmap image;
    private Paint paint;
    private Paint paintBorder;
    private BitmapShader shader;

    public CircularImageView(Context context) {
        super(context);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paintBorder = new Paint();
        setBorderColor(Color.WHITE);
        paintBorder.setAntiAlias(true);
        // The shadow on paintBorder is drawn through a software layer, since hardware-accelerated
        // drawing does not render shadow layers on shapes on older Android versions.
        this.setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
        paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (paintBorder != null)
            paintBorder.setColor(borderColor);
        this.invalidate();
    }

    private void loadBitmap() {
        // The drawable must be a BitmapDrawable; any other kind fails this cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
        if (bitmapDrawable != null)
            image = bitmapDrawable.getBitmap();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap is rescaled to the full canvas and a new shader is built on every draw, so
        // the image fills the view before it is clipped to the circle.
        loadBitmap();
        if (image != null) {
            Bitmap bm = Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false);
            shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // Example: width 100 and borderWidth 4 give viewWidth 92 and circleCenter 46; both
            // circles sit at (50, 50), with the border circle at radius 46 and the image circle at
            // radius 42, leaving a 4-pixel ring.
            int circleCenter = viewWidth / 2;
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((circleCenter + borderWidth) - 4.0f), paintBorder);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter - 4.0f, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(widthMeasureSpec, heightMeasureSpec);
        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);
        setMeasuredDimension(width, height);

    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // In modes other than EXACTLY, the drawable's own width is used, capped by an
            // AT_MOST spec; with no drawable the width is 0.
            result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(), measureSpec);
        }

        return result;
    }

    private int measureHeight(int measureSpecWidth, int measureSpecHeight) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight(), measureSpecHeight);
        }

        // Example: an AT_MOST height spec of 200 with a drawable 120 pixels high gives 120 here
        // and a measured height of 122.
        return (result + 2);
    }

}
