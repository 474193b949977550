/*
 * Stand-in for the CheckView library (cdflynn.android.library.checkview), which no registry
 * serves: a view that draws a check mark once check() is called.
 */
package cdflynn.android.library.checkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(46, 160, 67));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * check() here shows the whole mark on the next draw, while the CheckView library animates the
     * mark in.
     */
    public void check() {
        mChecked = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mChecked) {
            return;
        }
        float w = getWidth(), h = getHeight();
        mPaint.setStrokeWidth(Math.min(w, h) / 10f);
        Path path = new Path();
        path.moveTo(w * 0.2f, h * 0.55f);
        path.lineTo(w * 0.42f, h * 0.75f);
        path.lineTo(w * 0.8f, h * 0.3f);
        canvas.drawPath(path, mPaint);
    }
}
