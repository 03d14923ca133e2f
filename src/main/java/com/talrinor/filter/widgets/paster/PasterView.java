/*
 * Shows a sticker bitmap inside an ImageView whose image matrix alone sets its size, place and
 * quarter-turn direction, and lets the user drag it within a layout area. The setters for scale,
 * position and aspect ratio only mark needsLayout, and onDraw then rebuilds the matrix from those
 * values through MatrixUtils; setDirection and dragging edit the current matrix directly instead.
 * Touch handling claims a gesture only when it starts on the bitmap, clamps each drag step so the
 * image stays in the area, and passes the down, move and up events to the stored touch listener.
 * getPasterParams turns the current matrix back into scale, direction and relative position.
 * setImageBitmap must be called before drawing, touching, setDirection or getPasterParams, since
 * they all read the bitmap.
 */
package com.talrinor.filter.widgets.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import unnamed.GeometryUtils;

/**
 * 本质上是一个ImageView, 加入了对移动及点击事件处理的逻辑
 */
public class PasterView extends ImageView {

    // 判断点击事件的边界阈值
    private static final float clickSlop = 8.0f;
    // 长按事件超时时长
    private static final int longPressTimeout = 1000;

    // 图片资源
    private Bitmap bitmap;

    // 用于记录touch操作的一些信息
    private boolean clickCandidate = false;
    /**
     * Point of the ACTION_DOWN that started the gesture, compared with clickSlop to decide whether
     * the press has stayed in place.
     */
    private PointF downPoint = new PointF(0, 0);
    /**
     * Position of the previous touch event; each move applies only the delta from it.
     */
    private PointF lastPoint = new PointF(0, 0);
    /**
     * Time of ACTION_DOWN in milliseconds, compared with longPressTimeout on ACTION_UP.
     */
    private long pressTime;

    // 点击事件的监听器, 这里拦截了所有的触摸事件
    private OnTouchListener touchListener;
    /**
     * Called only from onTouchEvent on release, never by View's own long-press handling.
     */
    private OnLongClickListener longClickListener;

    // 控制布局的参数
    private int left, right, top, bottom;
    /**
     * Sticker size passed to MatrixUtils, limited to 0..1 by setScale; init starts it at 0.1.
     */
    private float scale;
    /**
     * Relative position, 0..1 on each axis, passed to MatrixUtils together with scale and
     * direction.
     */
    private PointF position = new PointF(0, 0);
    /**
     * Number of quarter turns, 0 to 3.
     */
    private int direction = 0;
    /**
     * Zero or less means no fixed ratio, so the whole view becomes the layout area.
     */
    private float aspectRatio = -1f;

    /**
     * Set by init and the layout setters; onDraw rebuilds the matrix once and then clears it.
     */
    private boolean needsLayout;

    /**
     * 对贴纸的移动操作本质上是对图像矩阵的操作, 所以这里的所有操作都是基于Matrix进行.
     * translation用于记录位移情况, 方便做边界检测
     */
    private PointF translation = new PointF(0, 0);
    private RectF bounds = new RectF();
    /**
     * Scratch matrix shared by the touch, clamping, hit-test, rotation and params code; each user
     * first reloads it from getImageMatrix because the others leave it changed.
     */
    private Matrix matrix = new Matrix();

    public PasterView(Context context) {
        super(context);
        init();
    }

    public PasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 必须设置为Matrix型的缩放方式, 否则无法通过对Matrix的操作来控制ImageView的图像位置
        this.setScaleType(ScaleType.MATRIX);
        needsLayout = true;
        scale = 0.1f;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        /**
         * 只要判断到是点击事件, 就调用手动设置的OnTouchListener处理点击事件, 这里也保存了鼠标按下时的点
         * 如果按下点仍然在贴纸中, 则认为是点击事件.
         */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (!isPointInImage(event.getX(), event.getY())) {
                // Returning false for a press outside the bitmap declines the whole gesture, so
                // the following events go to other views.
                return false;
            } else {
                downPoint.set(event.getX(), event.getY());
                pressTime = System.currentTimeMillis();
                clickCandidate = true;
                lastPoint.set(event.getX(), event.getY());
                // 触发手动设置的OnTouchListener
                if (touchListener != null) {
                    touchListener.onTouch(this, event);
                }
                return true;
            }

            /**
             * 移动控制的主体逻辑. 首先计算平移的情况, 然后边界检测, 最后更新Matrix.
             * 这里更新Matrix前先为Matrix重新设置了一下ImageMatrix, 这样可以避免Matrix之间的乘法
             * 导致的缩放等其它问题, 只保留了平移一种情况.(本身使用Matrix的postXXX方法会在原Matrix
             * 之后做乘法, 记录的translation也就不准确了.)
             */
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            translation.set(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
            // Once the previous point lies more than clickSlop pixels from the down point, the
            // gesture can no longer count as a long press.
            if (GeometryUtils.dist(lastPoint, downPoint) > clickSlop) {
                clickCandidate = false;
            }
            // Shrinks the delta so the moved image stays inside the layout area; it leaves the
            // scratch matrix holding the unclamped move, which is why the next line reloads it.
            clampTranslation();
            matrix.set(getImageMatrix());
            matrix.postTranslate(translation.x, translation.y);
            lastPoint.set(event.getX(), event.getY());
            setImageMatrix(matrix);
            // 触发手动设置的OnTouchListener
            if (touchListener != null) {
                touchListener.onTouch(this, event);
            }
            return true;
            /**
             * 鼠标抬起事件, 首先处理自定义的长按点击事件. 随后处理手动设置的OnTouchListener
             */
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The long click fires on release, only when the press lasted more than a second and
            // never strayed past the slop.
            if (clickCandidate && System.currentTimeMillis() - pressTime > longPressTimeout &&
                    longClickListener != null) {
                longClickListener.onLongClick(this);
            }
            if (touchListener != null) {
                touchListener.onTouch(this, event);
            }
            return true;
        }

        return false;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Stored instead of handed to View, so the listener sees only the events this view
        // accepts, and its return value is ignored.
        this.touchListener = onTouchListener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout waits until drawing because it needs the view's measured width and height.
        if (needsLayout) {
            layoutImage();
            needsLayout = false;
        }
        // 使用默认的绘制
        super.onDraw(canvas);
    }

    /**
     * 边界检测, 对Matrix产生的最终效果做边界矫正
     */
    private void clampTranslation() {

        matrix.set(getImageMatrix());

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        matrix.postTranslate(translation.x, translation.y);
        bounds.set(0, 0, w, h); // 贴图的四个角
        matrix.mapRect(bounds); // 将四个角通过当前Matrix转换到视图上所在的区域

        // For example, with left at 0 and the moved image's left edge at -5, translation.x grows
        // by 5 so the edge lands on 0.
        if (bounds.left < left) {
            translation.x -= bounds.left - left;
        }
        if (bounds.right > right) {
            translation.x -= bounds.right - right;
        }
        if (bounds.top < top) {
            translation.y -= bounds.top - top;
        }
        if (bounds.bottom > bottom) {
            translation.y -= bounds.bottom - bottom;
        }
    }

    private void resetToCenter() {
        // Clamping a zero move pulls an image that lies partly outside the layout area back inside
        // and leaves one already inside where it is.
        translation.set(0, 0);
        clampTranslation();

        matrix.set(getImageMatrix());
        matrix.postTranslate(translation.x, translation.y);
        setImageMatrix(matrix);
    }

    private boolean isPointInImage(float x, float y) {
        matrix.set(getImageMatrix());
        // Inverting maps a view point back into bitmap pixels, so the test holds for any scale or
        // rotation; points exactly on an edge count as outside.
        matrix.invert(matrix);
        float[] points = {x, y};
        matrix.mapPoints(points);
        return points[0] > 0 && points[0] < bitmap.getWidth() &&
                points[1] > 0 && points[1] < bitmap.getHeight();
    }

    private void layoutImage() {
        int w = getWidth();
        int h = getHeight();
        // 设置布局区域的界限, 如果固定了布局比例, 就据此调整布局区域
        if (aspectRatio > 0) {
            // For a 1000 by 500 view with ratio 1, currentRatio is 2, so the area keeps the full
            // height and runs from x 250 to 750.
            float currentRatio = (float) w / h;
            if (currentRatio > aspectRatio) {
                top = 0;
                bottom = h;
                left = (int) (w - h * aspectRatio) / 2; // 居中
                right = w - left;
            } else {
                left = 0;
                right = w;
                top = (int) (h - w / aspectRatio) / 2;
                bottom = h - top;
            }
        } else {
            left = 0;
            top = 0;
            bottom = h;
            right = w;
        }

        // 更新最终Matrix, 设置贴纸的尺寸、位置、方向
        int pw = bitmap.getWidth();
        int ph = bitmap.getHeight();
        Matrix matrix = MatrixUtils.getMatrixFromParams(
                new PasterParams(position, scale, direction), pw, ph, right - left, bottom - top);
        // MatrixUtils works in area coordinates, so the area's offset is added last.
        matrix.postTranslate(left, top);
        setImageMatrix(matrix);
    }

    /**
     * setter在设置好值后将needsLayout值为true即可, 在onDraw()方法中会统一对Matrix重新布局
     */
    public void setScale(float scale) {
        if (scale > 1 || scale < 0) {
            throw new RuntimeException("setScale: the value of scale should be between 0 to 1");
        }
        this.scale = scale;
        needsLayout = true;
    }

    public void setPosition(float x, float y) {
        if (x < 0 || x > 1 || y < 0 || y > 1) {
            throw new RuntimeException("setPosition: should be between 0 to 1");
        }
        position.set(x, y);
        needsLayout = true;
    }

    public void setDirection(int direction) {
        if (direction < 0 || direction > 3) {
            throw new RuntimeException("setDirection: should be among 0 to 3");
        }
        // Rotation from the old to the new direction in degrees; from 1 to 2 it is (1 - 2 + 4) % 4
        // * 90 = 270.
        int rotateAngle = (this.direction - direction + 4) % 4 * 90;
        this.direction = direction;
        /**
         * 对旋转情况, 首先记录旋转角度, 然后直接在当前的ImageMatrix上以图片中心叠加旋转角度.
         * 最后将旋转后的贴纸矫正回布局区域内
         */
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        matrix.set(getImageMatrix());
        // preRotate pivots on the bitmap's centre in its own pixels, so the sticker turns in place
        // whatever the current scale and translation.
        matrix.preRotate(rotateAngle, w / 2, h / 2);
        setImageMatrix(matrix);
        resetToCenter();
    }

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        needsLayout = true;
    }

    /**
     * 获取当前的PasterParams, 用于最终在原图上获取合适的贴纸. 具体的获取方式也很简单
     */
    public PasterParams getPasterParams() {

        matrix.set(getImageMatrix());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bounds.set(0, 0, w, h);
        matrix.mapRect(bounds);

        // Free space on each axis; position is the image's offset divided by it. With an 800 wide
        // area, a 200 wide image and its left edge 300 past left, x is 300 / 600 = 0.5. When the
        // image fills the axis the value is 0.
        float deltaW = right - left - (bounds.right - bounds.left);
        float deltaH = bottom - top - (bounds.bottom - bounds.top);
        PasterParams params = new PasterParams();
        params.scale = scale;
        params.direction = direction;
        params.position = new PointF(deltaW > 0 ? (bounds.left - left) / deltaW : 0,
                deltaH > 0 ? (bounds.top - top) / deltaH : 0);

        return params;
    }

    /**
     * 释放图片资源(这里的PasterView所用的图片資源是通过设置ImageBitmap代替原有的模式而设置的.)
     */
    public void release() {
        // Recycling frees the pixels; clearing the field keeps a second call from recycling again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
