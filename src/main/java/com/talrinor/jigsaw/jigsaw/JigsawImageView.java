/*
 * Draws one photo cell of the jigsaw layout as an ImageView placed by its image matrix, in a shape
 * chosen by constructor: clipped to a given Path, clipped to a rounded rectangle rebuilt on each
 * draw, or cut out by a mask bitmap on an offscreen canvas. onDraw first produces the image, then
 * overlays a hover or edit outline. In free mode it then adds a shadowed frame in image
 * coordinates, plus a drag handle when selected. The selection, hover, free and edit setters
 * request a redraw, and scaleRate must be set to a non-zero value before free mode is drawn
 * because the frame sizes divide by it.
 */
package com.talrinor.jigsaw.jigsaw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torbero.superpower.R;


public class JigsawImageView extends ImageView {

    // 当前View是否处于被选中状态，参见{@linkplain setSelected(boolean)}）
    private boolean selected = false;
    // 当前View是否处于光标悬停状态（参见{@linkplain setMouseOver(boolean)}）
    private boolean mouseOver = false;
    // 是否处于编辑状态
    private boolean editModel = false;
    // 是否显示自由临摹模式的外边框及阴影
    private boolean freeModel = false;

    /**
     * Clip outline. When it is non-null it is also stroked as the hover or edit outline, which
     * takes precedence over the border bitmaps.
     */
    private Path path = null;
    // 调整画面大小时的图片缩放比例
    private float scaleRate;
    // 自由临摹模式下外边框的高度与宽度
    public int frameHeight;
    public int frameWidth;
    // 拖动操作图标
    private Bitmap freeFrameBitmap;
    // 蒙版
    private Bitmap mask = null;
    // 蒙版处理后的结果图片
    private Bitmap maskResult = null;
    // 用于绘制生成图片的核心画板
    private Canvas maskCanvas = null;
    // 蒙板画笔（参见maskCanvas）
    private Paint maskPaint = null;
    // 透明度画笔（参见alpha）
    private Paint alphaPaint = null;
    // 显示旋转角度
    private float rotateDegree = 0.0F;

    // 编辑状态时的外框
    private Bitmap borderEditBitmap = null;
    // 鼠标停留时的外框
    private Bitmap borderMouseOverBitmap = null;

    private Bitmap imageBitmap = null;
    private Context context;

    /**
     * Corner radii. When both are non-zero, onDraw rebuilds path as a rounded rectangle of the
     * current view size.
     */
    private int radiusX = 0;
    private int radiusY = 0;

    // 浮雕效果
    private boolean emboss = false;
    private MaskFilter maskFilter = null;

    private boolean imageVisible = true;
    /**
     * Mirrors the value passed to setAlpha and is applied through alphaPaint when the masked
     * result is drawn.
     */
    private int alpha = 255;

    public JigsawImageView(Context c) {
        super(c);
        context = c;
        // Drag handle icon, drawn at the frame's lower-right corner in free mode while selected.
        BitmapDrawable b = (BitmapDrawable) c.getResources().getDrawable(R.drawable.accessoryoperater);
        freeFrameBitmap = b.getBitmap();

        // MATRIX scale type makes getImageMatrix the only placement of the image, and onDraw
        // reuses that matrix for the mask composite and the free-mode frame.
        setScaleType(ScaleType.MATRIX);
    }

    public JigsawImageView(Context c, Path path) {
        this(c);
        this.path = path;
    }

    public JigsawImageView(Context c, Bitmap mask, float rotateDegree) {
        this(c);
        this.mask = mask;
        // The composite buffer has the mask's size and is drawn at the view origin, so the mask
        // defines the visible area in view pixels.
        maskResult = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskResult);

        // DST_IN keeps what is already on maskCanvas and scales its alpha by the mask's alpha, so
        // the image survives only where the mask is opaque.
        Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint = new Paint();
        maskPaint.setXfermode(mode);
        alphaPaint = new Paint();

        this.rotateDegree = rotateDegree;
    }

    public JigsawImageView(Context c, Bitmap mask, float rotateDegree, Bitmap borderEditBitmap, Bitmap borderMouseOverBitmap) {
        this(c, mask, rotateDegree);
        this.rotateDegree = rotateDegree;
        this.borderEditBitmap = borderEditBitmap;
        this.borderMouseOverBitmap = borderMouseOverBitmap;
    }

    public JigsawImageView(Context c, int radiusX, int radiusY, boolean emboss) {
        this(c);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        if (this.radiusX > 0 && this.radiusY > 0) {
            path = new Path();
        }
        this.emboss = emboss;
        if (this.emboss) {
            // Emboss parameters are light direction (1,1,1), ambient 0.5, specular 9 and blur
            // radius 0.5; onDraw applies them to the drawable's paint.
            maskFilter = new EmbossMaskFilter(new float[] { 1.0f, 1.0f, 1.0F }, 0.5F, 9.0F, 0.5F);
        }
    }

    /**
     * 设置当前imageview的选中状态
     * 
     * @param select
     */
    @Override
    public void setSelected(boolean select) {
        // Redraws only when the state actually changes.
        if (select != selected) {
            selected = select;
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Keeps the raw bitmap because the mask branch of onDraw draws it directly instead of
        // going through the drawable.
        imageBitmap = bm;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // A fixed path is clipped only outside rounded mode; in rounded mode path is rebuilt below
        // so it follows the current width and height.
        if (path != null && (radiusX == 0 || radiusY == 0)) {
            canvas.clipPath(path);
        }
        if (radiusX != 0 && radiusY != 0) {
            path.reset();
            path.addRoundRect(new RectF(0f, 0f, getWidth(), getHeight()), radiusX, radiusY, Path.Direction.CW);
            canvas.clipPath(path);
        }
        if (imageBitmap != null && mask != null) {
            // The matrix is copied so the rotation leaves the view's own image matrix untouched.
            // The rotation pivots on the bitmap centre using integer halves (e.g. 301x200 pivots
            // at 150,100) and is applied before the image matrix.
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.preRotate(rotateDegree, imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2);
            // The buffer is reused across draws, so it is cleared to transparent before each
            // composite.
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (imageVisible) {
                maskCanvas.drawBitmap(imageBitmap, matrix, null);
            } else {
                // When the image is hidden, white fills the buffer so the mask still cuts out a
                // white shape.
                maskCanvas.drawColor(Color.WHITE);
            }
            maskCanvas.drawBitmap(mask, 0, 0, maskPaint);
            alphaPaint.setAlpha(alpha);
            // The composite bypasses the drawable, so the stored alpha has to be applied here.
            canvas.drawBitmap(maskResult, 0, 0, alphaPaint);
        } else {
            if (emboss) {
                // Casts the drawable to BitmapDrawable. Its paint gets the emboss filter and a
                // black colour that keeps the paint's current alpha.
                BitmapDrawable b = (BitmapDrawable) getDrawable();
                b.getPaint().setMaskFilter(maskFilter);
                b.getPaint().setColor(Color.argb(b.getPaint().getAlpha(), 0, 0, 0));
            }
            super.onDraw(canvas);
            if (!imageVisible) {
                // Painted after super.onDraw, so white covers the image inside the clip.
                canvas.drawColor(Color.WHITE);
            }
        }

        int w = getWidth();
        int h = getHeight();
        Paint paint = new Paint();
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.STROKE);
        // The hover outline wins over the edit outline. Each one uses the path first, then its
        // matching border bitmap, then a plain rectangle of the view bounds.
        if (mouseOver) {
            paint.setColor(context.getResources().getColor(R.color.jigsaw_choose));
            if (path != null) {
                canvas.drawPath(path, paint);
            } else if (borderMouseOverBitmap != null) {
                canvas.drawBitmap(borderMouseOverBitmap, 0, 0, null);
            } else {//没有外框图片的时候，画带颜色的框框
                canvas.drawRect(new RectF(0, 0, w, h), paint);
            }
        } else if (isEditModel()) {
            paint.setColor(context.getResources().getColor(R.color.jigsaw_edit));
            if (path != null) {
                canvas.drawPath(path, paint);
            } else if (borderEditBitmap != null) {
                canvas.drawBitmap(borderEditBitmap, 0, 0, null);
            } else {
                canvas.drawRect(new RectF(0, 0, w, h), paint);
            }
        }

        if (freeModel) {
            //绘制临摹模式的外边框
            // 设置imageview外边框的总matrix
            Matrix tmpMatrix = new Matrix();
            float[] values = new float[9];
            this.getImageMatrix().getValues(values);
            tmpMatrix.setValues(values);
            
            // This stroke width is in image coordinates because the image matrix is concatenated
            // below; for example, scaleRate 0.5 gives 12 units.
            float width = 6f / scaleRate;
            paint.setStrokeWidth(width);

            // The saved count lets restoreToCount undo the concat however many saves happen in
            // between.
            int count = canvas.getSaveCount();
            canvas.save();
            if (tmpMatrix != null) {
                canvas.concat(tmpMatrix);
            }

            paint.setColor(Color.WHITE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(90);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Each side gets a shadow offset pointing away from the frame: the bottom casts down,
            // the right side rightwards and the left side leftwards. The top uses a fully
            // transparent colour, so it casts none.
            paint.setShadowLayer(5, 0, 5, 0xFF888888);//阴影（半径，X/Y偏移，颜色）
            canvas.drawLine(frameWidth, frameHeight, 0, frameHeight, paint);
            paint.setShadowLayer(2, 2, 0, 0xFF888888);
            canvas.drawLine(frameWidth, 0, frameWidth, frameHeight, paint);
            paint.setShadowLayer(2, -2, 0, 0xFF888888);
            canvas.drawLine(0, frameHeight, 0, 0, paint);
            paint.setShadowLayer(1, 0, -1, 0x00FF0000);
            canvas.drawLine(0, 0, frameWidth, 0, paint);
            paint.setShadowLayer(0, 0, 0, 0x00FF0000);
            // With the shadow switched off, this rectangle strokes all four sides again over the
            // line ends.
            canvas.drawRect(0, 0, frameWidth, frameHeight, paint);
            
            //设置花边拖动摇动框框
            if (selected) {
                // The handle is scaled by 1/scaleRate and shifted up-left from the frame's
                // lower-right corner by half of 90/scaleRate; for example, rate 0.5 scales it by 2
                // and shifts it by 90.
                Matrix m = new Matrix();
                float w2 = 1f / scaleRate;
                m.setScale(w2, w2);

                int size = (int) (90f / scaleRate);
                m.postTranslate(frameWidth - size / 2, frameHeight - size / 2);

                paint.setColor(context.getResources().getColor(R.color.jigsaw_free_frame));
                // Outline in the free-frame colour, enlarged by one stroke width on every side.
                canvas.drawRect(-width, -width, frameWidth + width, frameHeight + width, paint);

                canvas.drawBitmap(freeFrameBitmap, m, paint);
            }
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.alpha = alpha;
    }

    public void setMouseOver(boolean mouseOver) {
        if (mouseOver != this.mouseOver) {
            this.mouseOver = mouseOver;
            invalidate();
        }
    }

    /**
     * 设置为自由临摹模式
     * 
     * @param freeModel
     */
    public void setFreeModel(boolean freeModel) {
        if (this.freeModel != freeModel) {
            this.freeModel = freeModel;
            invalidate();
        }
    }

    /**
     * 设置编辑状态
     * 
     * @param editModel
     */
    public void setEditModel(boolean editModel) {
        // Unlike the other state setters, this one redraws even when the value is unchanged.
        this.editModel = editModel;
        invalidate();
    }

    public boolean isEditModel() {
        return editModel;
    }

    public void setScaleRate(float rate) {
        scaleRate = rate;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * 设置是否显示图片，不显示时填充白色
     * 
     * @param visible
     */
    public void setImageVisible(boolean visible) {
        // Takes effect on the next draw, because no redraw is requested here.
        imageVisible = visible;
    }

}
