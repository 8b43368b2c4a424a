// Stand-in for the FancyShowCaseView library (not served by any registry): a dimmed overlay over the
// whole activity that rings the focus circle and inflates the given layout on top.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private int focusX, focusY, focusRadius;
    private int layoutId;
    private OnViewInflateListener inflateListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean closeOnTouch = true;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (layoutId != 0) {
            View view = LayoutInflater.from(activity).inflate(layoutId, this, false);
            addView(view);
            if (inflateListener != null) inflateListener.onViewInflated(view);
        }
    }

    public void hide() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the ring is drawn and its inside stays dimmed, while the library clears the focus
        // circle so the view beneath shows through.
        canvas.drawCircle(focusX, focusY, focusRadius, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) hide();
        return true;
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            view.focusX = x;
            view.focusY = y;
            view.focusRadius = radius;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.layoutId = layoutResource;
            view.inflateListener = listener;
            return this;
        }

        public Builder focusBorderColor(int color) {
            view.borderPaint.setColor(color);
            return this;
        }

        public Builder focusBorderSize(int size) {
            view.borderPaint.setStrokeWidth(size);
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
