/*
 * Draws a red rectangle and lets the user drag its left edge, its right edge or the whole span
 * sideways. Each touch is hit-tested against polygons built around the current edges. A press
 * picks one of three zones and sets the matching bIn flag. Each move then shifts nDrawLeft,
 * nDrawRight or both by the raw-x change since the previous event, clamps them and asks for a
 * redraw, and up or cancel clears the flags. The geometry helpers run a ray-casting
 * point-in-polygon test built on cross products, and the edges start at zero until onMeasure and
 * the first large-enough onDraw seed them.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetro.common.Carcam.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CustomTitleView extends View {

    private static final String TAG = "CustomTitleView";
    private String mTitleText = "";
    private int mTitleTextColor;
    private int mTitleTextSize;

    private Paint mPaint;
    /**
     * Bounds of mTitleText measured once in the constructor; onMeasure uses them for wrap-content
     * sizes.
     */
    private Rect mBound;
    /**
     * Raw-x reference for drags: it is reset to the pointer's raw x after every handled move, so
     * each move applies only the change since the previous event.
     */
    private float nPreDownX = 0;
    private float nPreDownY = 0;
    private float nPreUpX = 0;
    private float nPreUpY = 0;
    private float nPreMoveX = 0;
    private float nPreMoveY = 0;

    /**
     * Which zone the current gesture grabbed; the press handler sets at most one of them, and up
     * and cancel clear all three.
     */
    boolean bInLeftRect = false, bInMidleRect = false, bInRightRect = false;
    /**
     * Horizontal edges of the selection in view pixels; the rectangle is drawn 10 px inside them,
     * and they are public so other code can read the chosen span.
     */
    public float nDrawLeft = 0, nDrawRight = 0;
    private float nDrawTop = 0, nDrawBottom = 0;


    /**
     * Becomes true on the first draw where width and height both exceed 100, after which onDraw
     * stops resetting the right and bottom edges.
     */
    boolean bOneTime = false;
    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * INFINITY is the x of the far end of the test ray in InPolygon; ESP is the tolerance below
     * which a cross product or a y difference counts as zero.
     */
    double INFINITY = 10000000000.0, ESP = 0.00001;
    int MAX_N = 1000;
    /**
     * Measured width minus 10 px on each side, recomputed on every draw.
     */
    public float nMeasuredWidth = 0;
    List<Point> Polygon;
    public CustomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bOneTime = false;
        /*
         * 获得我们所定义的自定义样式属性
         */
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomTitleView, defStyleAttr, 0);
        // Without the text attribute the text stays empty.
        int n = a.getIndexCount();
        // Only attributes actually set on the view are visited, so a missing size or color leaves
        // its field at 0 instead of taking the fallbacks below.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CustomTitleView_titleText:
                    mTitleText = a.getString(attr);
                    break;
                case R.styleable.CustomTitleView_titleTextSize:
                    // 默认设置为16sp，TypeValue也可以把sp转化为px
                    mTitleTextSize = a.getDimensionPixelSize(attr, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                    getResources().getDisplayMetrics()));
                    break;
                case R.styleable.CustomTitleView_titleTextColor:
                    // 默认颜色设置为黑色
                    mTitleTextColor = a.getColor(attr, Color.BLACK);
                    break;
            }
        }
        a.recycle();

        /**
         * 获得绘制文本的宽和高
         */
        mPaint = new Paint();
        mPaint.setTextSize(mTitleTextSize);
        mPaint.setColor(mTitleTextColor);
        mBound = new Rect();
        // Measured with the text from XML; text set later does not update these bounds.
        mPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mBound);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // Each press replaces the title with a new random digit string and
                        // schedules a redraw before the hit tests run.
                        mTitleText = randomText();
                        postInvalidate();
                        nPreDownX = event.getRawX();
                        nPreDownY = event.getRawY();

                        List<Point> zone = new ArrayList<Point>();
                        // The left handle zone spans 60 px on either side of nDrawLeft and stays
                        // 10 px inside the top and bottom edges; with nDrawLeft 10, top 0 and
                        // bottom 200 it covers x -50 to 70 and y 10 to 190.
                        zone.add(new Point(nDrawLeft-6*10, nDrawBottom-10));
                        zone.add(new Point(nDrawLeft+6*10, nDrawBottom-10));
                        zone.add(new Point(nDrawLeft+6*10, nDrawTop+10));
                        zone.add(new Point(nDrawLeft-6*10, nDrawTop+10));
                        // InPolygon returns 0 only for a point strictly inside, so a touch exactly
                        // on a zone border does not select it; the left zone is tested first, so
                        // where it overlaps the right zone the left edge wins.
                        if (InPolygon(zone, new Point(event.getX(), event.getY())) == 0) {
                            bInLeftRect = true;
                            bInMidleRect = false;
                            bInRightRect = false;
                            Log.e(TAG, "---- bInLeftRect----");
                            return true;
                        }
                        zone.clear();
                        // Same 120 px wide handle zone, centred on the right edge.
                        zone.add(new Point(nDrawRight-6*10, nDrawBottom-10));
                        zone.add(new Point(nDrawRight+6*10, nDrawBottom-10));
                        zone.add(new Point(nDrawRight+6*10, nDrawTop+10));
                        zone.add(new Point(nDrawRight-6*10, nDrawTop+10));
                        if (InPolygon(zone, new Point(event.getX(), event.getY())) == 0) {
                            bInLeftRect = false;
                            bInMidleRect = false;
                            bInRightRect = true;
                            Log.e(TAG, "---- bInRightRect----");
                            return true;
                        }

                        zone.clear();
                        // The middle zone is the whole span between the edges with no margin and
                        // is tried only when neither handle matched; the press is consumed even
                        // when no zone matches.
                        zone.add(new Point(nDrawLeft, nDrawBottom));
                        zone.add(new Point(nDrawRight, nDrawBottom));
                        zone.add(new Point(nDrawRight, nDrawTop));
                        zone.add(new Point(nDrawLeft, nDrawTop));
                        if (InPolygon(zone, new Point(event.getX(), event.getY())) == 0) {
                            bInLeftRect = false;
                            bInMidleRect = true;
                            bInRightRect = false;
                            Log.e(TAG, "---- bInMidleRect----");
                        }



                    }return true;
                    case MotionEvent.ACTION_MOVE: {
                        // Stops parent containers from taking over the gesture once movement
                        // starts.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        nPreMoveX = event.getRawX();
                        nPreMoveY = event.getRawY();
                        if (bInLeftRect) {
                            float dx = nPreMoveX-nPreDownX;
                            nDrawLeft = nDrawLeft + dx;
                            if (nDrawLeft < 0) nDrawLeft = 0;
                            // The left edge is kept at 0 or more and at least 60 px before the
                            // right edge; with right 200, left 100 and a change of +80 it stops at
                            // 140.
                            if (nDrawLeft > nDrawRight - 60)
                            {
                                nDrawLeft = nDrawRight - 60;
                            }
                            nPreDownX = event.getRawX();
                            // Every drag also pins the top edge to 0 and the bottom edge to the
                            // view's height.
                            nDrawTop = 0;
                            if (nDrawRight > getMeasuredWidth()) nDrawRight = getMeasuredWidth();
                            nDrawBottom = v.getHeight();
                            postInvalidate();
                        }else if (bInRightRect) {
                            float dx = nPreMoveX-nPreDownX;
                            if (nDrawLeft < 0) nDrawLeft = 0;
                            // If right would come within 40 px of left, it is set to left + 60 and
                            // dx becomes 0. With left 100, right 150 and a delta of -20,
                            // right becomes 160.
                            if (nDrawRight+dx < nDrawLeft+40) {
                                nDrawRight = nDrawLeft + 60;
                                dx = (nDrawLeft+60-nDrawRight);
                            }

                            nDrawRight = nDrawRight+dx;
                            nPreDownX = event.getRawX();
                            nDrawTop = 0;
                            // The right edge is capped at the measured width after the move is
                            // applied.
                            if (nDrawRight > getMeasuredWidth()) nDrawRight = getMeasuredWidth();
                            nDrawBottom = v.getHeight();
                            postInvalidate();
                        } else if (bInMidleRect) {
                            float dx = nPreMoveX-nPreDownX;
                            // Moving the whole span keeps left at 10 or more: with left 30 and a
                            // change of -50, dx becomes -20 and left lands on 10. Once right plus
                            // the change passes the width by more than 10, dx is recomputed as
                            // width minus right minus 10: with width 500, right 480 and a change
                            // of 40, right ends at 490.
                            if (nDrawLeft + dx < 10) {
                                dx = 10-nDrawLeft;
                            } else if (nDrawRight + dx - getMeasuredWidth() > 10) {
                                dx = getMeasuredWidth() - nDrawRight - 10;
                            }
                            nDrawLeft += dx;
                            nDrawRight += dx;
                            nPreDownX = event.getRawX();
                            nDrawTop = 0;
                            nDrawBottom = v.getHeight();
                            postInvalidate();
                        }



                    }return true;
                    case MotionEvent.ACTION_UP:
                    {
                        // Up clears the grab and returns false; only the cancel branch below hands
                        // touch interception back to the parent.
                        nPreUpX = event.getRawX();
                        nPreUpY = event.getRawY();
                        bInLeftRect = false;
                        bInMidleRect = false;
                        bInRightRect = false;
                    }return false;

                    case MotionEvent.ACTION_CANCEL: {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        bInLeftRect = false;
                        bInMidleRect = false;
                        bInRightRect = false;
                    }return true;


                }
                // Any other action value is not consumed.
                return false;
            }
        });
    }

    /**
     * Draws digits 0 to 9 until four distinct ones are collected, then joins them in the set's
     * iteration order, not the order they were drawn.
     */
    private String randomText() {
        Random random = new Random();
        Set<Integer> set = new HashSet<Integer>();
        while (set.size() < 4) {
            int randomInt = random.nextInt(10);
            set.add(randomInt);
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (Integer i : set) {
            stringBuffer.append("" + i);
        }
        return stringBuffer.toString();
    }

    /**
     * Width and height are the padding plus the exact spec size, or the padding plus the text
     * bounds for wrap-content; an UNSPECIFIED mode leaves 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        switch (widthMode) {
            /**
             * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY,
             * MeasureSpec.AT_MOST。
             *
             *
             * EXACTLY是精确尺寸，当我们将控件的layout_width或layout_height指定为具体数值时如andorid
             * :layout_width="50dip"，或者为FILL_PARENT是，都是控件大小已经确定的情况，都是精确尺寸。
             *
             *
             * AT_MOST是最大尺寸，当控件的layout_width或layout_height指定为WRAP_CONTENT时
             * ，控件大小一般随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可。
             * 因此，此时的mode是AT_MOST，size给出了父控件允许的最大尺寸。
             *
             *
             * UNSPECIFIED是未指定尺寸，这种情况不多，一般都是父控件是AdapterView，
             * 通过measure方法传入的模式。
             */
            case MeasureSpec.EXACTLY:
                width = getPaddingLeft() + getPaddingRight() + widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = getPaddingLeft() + getPaddingRight()
                        + mBound.width();
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = getPaddingTop() + getPaddingBottom() + heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = getPaddingTop() + getPaddingBottom() + mBound.height();
                break;
        }
        setMeasuredDimension(width, height);

        // The framework's default measurement runs next and replaces the size set above, so the
        // edge defaults below read its measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero edges are seeded here: left and top become 10 and right becomes the full measured
        // width; a left edge dragged to exactly 0 is moved back to 10 on the next measure.
        if (nDrawLeft == 0) nDrawLeft += 10;
        if (nDrawTop == 0) nDrawTop += 10;
        if (nDrawRight == 0) nDrawRight = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        nMeasuredWidth = getMeasuredWidth()-10-10;

        // This one-time reset puts the right and bottom edges at the full view size once the view
        // is larger than 100 px both ways, replacing any earlier values.
        if (bOneTime == false) {
            if (getMeasuredWidth() > 100 && getMeasuredHeight() > 100){
                bOneTime = true;
                nDrawRight = getMeasuredWidth();
                nDrawBottom = getMeasuredHeight();
            }
        }
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        Log.e(TAG, "---- nDrawBottom = " + nDrawBottom);
        // The red outline sits 10 px inside each edge; with left 10, top 10, right 400 and bottom
        // 300 it runs from (20, 20) to (390, 290).
        canvas.drawRect(nDrawLeft+10, nDrawTop+10, nDrawRight-10, nDrawBottom-10, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.YELLOW);

        mPaint.setColor(Color.YELLOW);
    }

    /**
     * Cross product of op→sp and op→ep: zero when the three points are collinear, and its sign
     * gives the turn direction from sp to ep around op.
     */
    double Multiply(Point sp, Point ep, Point op) {
        return ((sp.x - op.x) * (ep.y - op.y) - (ep.x - op.x) * (sp.y - op.y));
    }

    /**
     * True when the point is collinear with the segment within ESP and lies between its ends on
     * both axes; each product is 0 or less only when that coordinate falls between the two end
     * values, ends included.
     */
    private boolean IsOnline(Point point, LineSegment line)
    {
        return ( ( Math.abs(Multiply(line.pt1, line.pt2, point)) < ESP ) &&
                ( ( point.x - line.pt1.x ) * ( point.x - line.pt2.x ) <= 0.0)&&
                ( ( point.y - line.pt1.y ) * ( point.y - line.pt2.y ) <= 0.0) ) ;
    }

    /**
     * The bounding boxes must overlap on both axes, and neither segment may have both ends
     * strictly on the same side of the other's line; touching ends and collinear overlap count as
     * an intersection.
     */
    private boolean Intersect(LineSegment L1, LineSegment L2) {
        return ( (Math.max(L1.pt1.x, L1.pt2.x) >= Math.min(L2.pt1.x, L2.pt2.x)) &&
                (Math.max(L2.pt1.x, L2.pt2.x) >= Math.min(L1.pt1.x, L1.pt2.x)) &&
                (Math.max(L1.pt1.y, L1.pt2.y) >= Math.min(L2.pt1.y, L2.pt2.y)) &&
                (Math.max(L2.pt1.y, L2.pt2.y) >= Math.min(L1.pt1.y, L1.pt2.y)) &&
                (Multiply(L2.pt1, L1.pt2, L1.pt1) * Multiply(L1.pt2, L2.pt2, L1.pt1) >= 0) &&
                (Multiply(L1.pt1, L2.pt2, L2.pt1) * Multiply(L2.pt2, L1.pt2, L2.pt1) >= 0) );
    }

    // 判断点在多边形内
    public int  InPolygon(List<Point> vertices, Point pt)
    {
        // Casts a horizontal ray from pt towards x = -INFINITY and counts edge crossings,
        // returning 0 for inside, 1 for a point on an edge and 2 for outside. An empty list
        // returns 2. For a square from 0 to 100 and pt (50, 50), only the x = 0 edge crosses the
        // ray, so count is 1 and the result is 0.
        int n = vertices.size();
        LineSegment line = new LineSegment();
        int count = 0;

        line.pt1 = pt;
        line.pt2.y = pt.y;
        line.pt2.x = -INFINITY;

        for(int i = 0; i < n; i++)
        {
            LineSegment lineseg = new LineSegment();
            lineseg.pt1 = vertices.get(i);
            lineseg.pt2 = vertices.get((i + 1) % n);

            // 点pt在多边形的边上
            if( IsOnline(pt,lineseg) )
                return 1;

            if(Math.abs(lineseg.pt1.y - lineseg.pt2.y) < ESP) // 平行或者共线
                continue;


            // A vertex on the ray counts only for the edge where it is the end with the larger y,
            // so a vertex shared by two edges is counted once when the ray crosses the boundary
            // there and zero or two times when the ray only grazes it.
            if(IsOnline(lineseg.pt1, line))
            {
                if(lineseg.pt1.y > lineseg.pt2.y)
                    count++;
            }
            else if(IsOnline(lineseg.pt2, line))
            {
                if(lineseg.pt2.y > lineseg.pt1.y)
                    count++;
            }
            else if(Intersect(line, lineseg))
                count++;

        }
        if(count % 2 == 1) return 0;
        return 2;
    }

}
