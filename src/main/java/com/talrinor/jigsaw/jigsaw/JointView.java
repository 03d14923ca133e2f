/*
 * Composes the selected photos into one tall bitmap, stacked vertically either on a nine-patch
 * background with fixed borders or, in daVinciMode, inside head, fill and tail pieces between top
 * and bottom flower frames. The constructor derives total height, image width and centring offset
 * from static state in FreeJigsawView and JigsawActivity. beginInitial then creates the bitmap,
 * paints the background and draws each photo in imageOrder, returning 0 on success or 1 on
 * failure. onDraw shows the bitmap with drag feedback, while the touch owner maps points to slots
 * via getContainsIndex, feeds handleMouseMove and commits with setExchangeTwoImage.
 */
package com.talrinor.jigsaw.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.torbero.superpower.R;

import java.util.List;

import unnamed.CanvasUtils;
import unnamed.CustomPaint;
import unnamed.FrameResources;
import unnamed.ImageLoader;
import unnamed.ImageSaveException;
import unnamed.ImageSaver;
import unnamed.ImageWriteException;
import unnamed.NinePatchImage;

public class JointView extends View {

    private List<Uri> photoUris;
    private Context context;
    // 卷轴区域中的宽度保持一致
    private int imageWidth = 0;
    /**
     * Static so a reordering survives creating a new view: while it is true, the constructor keeps
     * the existing imageOrder instead of resetting it.
     */
    public static boolean orderChanged = false;

    /**
     * Overwritten from dimension resources by every constructor; because it is static, all
     * instances share the last value loaded.
     */
    public static int border = 15;
    // 两张图片之间的距离
    public static int innerBorder = 5;

    // 保存最终效果的Bitmap
    private Bitmap bitmap;

    // 每张图片的绘制的高度
    private int[] heights;
    // 装饰图案的高度
    private int[] flowerFrameHeights;

    // 图片总数
    private int imageCount;

    /**
     * Maps slot i to an index in photoUris. It is static, shared across instances, and kept while
     * orderChanged is true.
     */
    private static int[] imageOrder;

    // 动态绘制图片的区域
    private Rect selectedRect = new Rect();
    /**
     * Target slot outline during a drag. It is set to null when there is no valid target, which
     * onDraw checks.
     */
    private Rect destinationRect = new Rect();

    private CustomPaint bitmapPaint; // 绘制位图的画笔
    private Paint fillPaint;  // 自定义画笔，画半透明遮罩层
    private Paint strokePaint; // 自定义画笔，画图片边缘框

    private Canvas canvas;

    private int totalHeight;
    /**
     * -1 means no slot. Together with sourceIndex, this is the pair that setExchangeTwoImage
     * swaps.
     */
    private int destinationIndex = -1;
    private int sourceIndex = -1;
    private boolean dragging = false;

    // 达芬奇模式缩小到一定比例时，向中间偏移量
    private int offsetX = 0;

    public JointView(Context c, List<Uri> pathList, int[] heights, int imageTotalHeight, int[] flowerFrameHeights) {
        super(c);

        context = c;
        border = (int) getResources().getDimension(R.dimen.jigsaw_border);
        innerBorder = (int) getResources().getDimension(R.dimen.jigsaw_border_inner);
        photoUris = pathList;

        this.heights = heights;
        this.flowerFrameHeights = flowerFrameHeights;
        // Example outside daVinciMode: border 15, innerBorder 5 and three photos totalling 1200
        // give 30 + 1200 + 2*5 = 1240 pixels tall. In daVinciMode, offsetX centres the framed
        // piece (photo plus two sides): contentWidth 720, resource imageWidth 500, sideWidth 40
        // and frameScale 1 give (720-500)/2 - 40 = 70 on each side of the 580-wide piece.
        if (!FreeJigsawView.daVinciMode) {
            // 总高度=所有图片总高度+所有边界的间距
            totalHeight = border * 2 + imageTotalHeight + innerBorder * (this.heights.length - 1);
            // 内容宽度减去左右边界，得到每张图片的宽度
            imageWidth = JigsawActivity.contentWidth - border * 2;

        } else {
            //达芬奇模式时，总高度直接使用传入的高度
            totalHeight = imageTotalHeight;
            // 达芬奇模式时，图片区域宽度等于内容宽度
            imageWidth = JigsawActivity.contentWidth;
            // 达芬奇模式时，图片要缩放到固定的尺寸，计算需要居中的偏移量
            offsetX = (int) ((imageWidth - FrameResources.getInstance(context).imageWidth * FreeJigsawView.frameScale) / 2f)
                    - (int) (FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale);
        }

        // 位图在beginInitial中创建
        bitmap = null;
        imageCount = heights.length;

        initPaints();
        // Without a pending reorder, slots map one-to-one to photoUris.
        if (!orderChanged) {
            initOrder();
        }
    }

    // 交互的入口，先开始创建bitmap，然后画出图片，如果有异常，就不执行画出图片的操作了
    public int beginInitial(NinePatchImage b, boolean isUrl) {
        // Each step runs only if the previous one returned 0, so the first failure's 1 is
        // returned. The bitmap is created only while it is null, and later calls paint over the
        // existing one.
        int status = 0;
        if (bitmap == null) {
            status = createCanvasBitmap();
        }
        if (status == 0) {
            status = initBackground(b, isUrl);
        }
        if (status == 0) {
            status = drawImages();
        }
        return status;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        bitmapPaint = new CustomPaint();
        bitmapPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(10);
        // Half-transparent white that veils the dragged slot.
        fillPaint.setARGB(0x80, 0xff, 0xff, 0xff);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.jigsaw_choose));
    }

    // 初始化图片顺序
    private void initOrder() {
        int count = heights.length;
        imageOrder = new int[count];
        for (int i = 0; i < count; i++) {
            imageOrder[i] = i;
        }
    }

    /**
     * 创建用于展示的位图
     */
    private int createCanvasBitmap() {
        try {
            // ARGB_8888 needs 4 bytes per pixel, so 720x1240 is about 3.57 MB. On OutOfMemoryError
            // it retries with ARGB_4444 at 2 bytes per pixel, and returns 1 if that also fails.
            bitmap = Bitmap.createBitmap(JigsawActivity.contentWidth, totalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                e.printStackTrace();
                bitmap = Bitmap.createBitmap(JigsawActivity.contentWidth, totalHeight, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                return 1;
            }
        }
        canvas = new Canvas(bitmap);
        return 0;
    }

    /**
     * 绘制背景
     * 
     * @param b
     *            下载得到的背景图片
     * @param isUrl
     *            是否使用传入的背景图片
     */
    private int initBackground(NinePatchImage b, boolean isUrl) {
        try {
            // isUrl selects the supplied background; otherwise it uses the nine-patch from getBg,
            // or the flower frame in daVinciMode. drawBackground ignores its argument in
            // daVinciMode.
            if (isUrl) {
                drawBackground(b);
            } else {
                if (!FreeJigsawView.daVinciMode) {
                    NinePatchImage b2 = getBg();
                    drawBackground(b2);//此处进行正常模式背景设置
                } else {
                    drawBackground(null);
                }
            }
        } catch (Exception e) {
            // Any exception while painting the background becomes status 1.
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * 实际画背景的方法
     * 
     * @param b
     */
    private void drawBackground(NinePatchImage b) {
        if (!FreeJigsawView.daVinciMode) {
            CanvasUtils.constructBitmap(canvas, b, border, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // The top and bottom pieces are scaled uniformly to the image width. The middle piece
            // goes to drawRepeater for the band from flowerFrameHeights[0] down to totalHeight
            // minus flowerFrameHeights[1].
            float scale = imageWidth / (float) FrameResources.getInstance(context).topBitmap.getWidth();
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            canvas.drawBitmap(FrameResources.getInstance(context).topBitmap, m, bitmapPaint);

            CanvasUtils.drawRepeater(canvas, FrameResources.getInstance(context).middleBitmap, new Rect(0, flowerFrameHeights[0], imageWidth, totalHeight
                    - flowerFrameHeights[1]));

            // This translation is restored once the bottom frame is drawn.
            canvas.save();
            // Moves the origin so the bottom piece's top edge sits flowerFrameHeights[1] above the
            // bitmap's bottom.
            canvas.translate(0, totalHeight - flowerFrameHeights[1]);
            scale = imageWidth / (float) FrameResources.getInstance(context).bottomBitmap.getWidth();
            m.setScale(scale, scale);
            canvas.drawBitmap(FrameResources.getInstance(context).bottomBitmap, m, bitmapPaint);
            canvas.restore();
        }
    }

    private int drawImages() {
        // 画图片
        try {
            if (!FreeJigsawView.daVinciMode) {
                // One save covers every translate in the loop, and the early returns below restore
                // it before leaving.
                canvas.save();//保存画布状态
                canvas.translate(border, 0);
                canvas.translate(0, border);
            } else {
                canvas.save();
                // The offset is ffh[0]. So the first head starts
                // just below the top flower frame.
                canvas.translate(offsetX, flowerFrameHeights[0]);
            }

            // Requires one height per URI and at least two photos; otherwise the status is 1.
            if (imageCount != photoUris.size() || imageCount < 2) {
                canvas.restore();
                return 1;
            }

            for (int i = 0; i < imageCount; i++) {
                Bitmap b;
                try {
                    // Slot i draws the photo that imageOrder[i] points to, requested at the image
                    // width and that slot's height.
                    b = ImageLoader.openImage(context, photoUris.get(imageOrder[i]), imageWidth, heights[i]);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    canvas.restore();
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    canvas.restore();
                    return 1;
                }
                // 宽度小于图片区域时放大，放大没法保证不锯齿
                float scale = 1;

                Matrix m = new Matrix();
 
                if (!FreeJigsawView.daVinciMode) {
                    //宣纸模式图片绘制逻辑
                    if (b.getWidth() < imageWidth) {
                        scale = imageWidth / (float) b.getWidth();
                    }
                    m.setScale(scale, scale); //缩放比例
                    canvas.drawBitmap(b, m, bitmapPaint);
                    // Advances by the slot height plus the gap, which matches the layout that
                    // findIndexAt and handleMouseMove compute.
                    canvas.translate(0, heights[i]);
                    canvas.translate(0, innerBorder);
                } else {
                    //达芬奇模式图片绘制逻辑
                    scale = ((FrameResources.getInstance(context).imageWidth + FrameResources.getInstance(context).sideWidth * 2) * FreeJigsawView.frameScale)
                             / FrameResources.getInstance(context).headBitmap.getWidth();
                    // The head, fill and tail pieces share this scale, which fits the head to the
                    // photo width plus two side widths.
                    m.setScale(scale, scale);
                    float scale2 = scale;
                    //绘制开头的连接
                    canvas.drawBitmap(FrameResources.getInstance(context).headBitmap, m, bitmapPaint);
                    //画布下移画图片
                    canvas.translate(0, FrameResources.getInstance(context).headHeight * FreeJigsawView.frameScale);
                    //达芬奇模式图片填充
                    CanvasUtils.drawRepeater(canvas, FrameResources.getInstance(context).fillBitmap, new Rect(0, 0, (int) ((FrameResources.getInstance(context).imageWidth + FrameResources.getInstance(context).sideWidth * 2) * FreeJigsawView.frameScale),heights[i]));
                    // The photo is scaled to the resource image width exactly and then drawn one
                    // side width in from the left edge.
                    scale = FrameResources.getInstance(context).imageWidth  * FreeJigsawView.frameScale / b.getWidth();
                    m.setScale(scale, scale);
                    canvas.translate(FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale, 0);
                    canvas.drawBitmap(b, m, bitmapPaint);
                    // Restores the head scale for the tail piece; the next translate returns to
                    // the left edge and drops below the photo.
                    m.setScale(scale2, scale2);
                    // 绘制图片结尾的连接
                    canvas.translate(-FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale, heights[i]);
                    canvas.drawBitmap(FrameResources.getInstance(context).tailBitmap, m, bitmapPaint);
                    // 达芬奇模式移动到下一个图片
                    canvas.translate(0, (FrameResources.getInstance(context).tailHeight + FrameResources.getInstance(context).gapHeight) * FreeJigsawView.frameScale);
                }
                // Each loaded photo is recycled right after it is drawn.
                b.recycle();
            }

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // During a drag, the source slot is veiled and the target slot is outlined on top of
            // the composed image.
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (dragging) {
                canvas.drawRect(selectedRect, fillPaint);
                if (destinationRect != null) {
                    canvas.drawRect(destinationRect, strokePaint);
                }
            }
        }
    }

    /**
     * 回收位图
     */
    public void release() {
        // Because beginInitial checks for a null bitmap, calling it after release creates a new
        // bitmap and canvas.
        canvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private int findIndexAt(int x, int y) {
        int result = -1;
        if (!FreeJigsawView.daVinciMode) {
            // Points on the border or outside it belong to no slot. Example with border 15,
            // innerBorder 5 and heights {100, 200}: slot 0 spans y 15..115 and slot 1 spans
            // 120..320, so y 118 in the gap returns -1; both edges count as inside.
            if (x < border || x > JigsawActivity.contentWidth - border || y < border || y > totalHeight - border) {
                return result;
            }

            int imageCount = heights.length;
            int top = border;
            int bottom = 0;
            for (int i = 0; i < imageCount; i++) {
                if (i == 0) {
                    top = border;
                    bottom = top + heights[i];
                } else {
                    top = bottom + innerBorder;
                    bottom = top + heights[i];
                }

                if (top <= y && bottom >= y) {
                    result = i;
                    return result;
                }
            }
        } else {
            int top = flowerFrameHeights[0] + (int) (FrameResources.getInstance(context).headHeight * FreeJigsawView.frameScale);
            // In daVinciMode, the gap between photos is the tail, gap and head heights together,
            // scaled by frameScale, and the first photo starts below the top flower frame and one
            // head.
            int mBorderInnerTemp = (int) ((FrameResources.getInstance(context).gapHeight + FrameResources.getInstance(context).tailHeight + FrameResources.getInstance(context).headHeight) * FreeJigsawView.frameScale);
            if (x < offsetX || x > JigsawActivity.contentWidth - offsetX || y < top || y > totalHeight - flowerFrameHeights[1]) {
                return result;
            }

            int imageCount = heights.length;
            int bottom = 0;
            for (int i = 0; i < imageCount; i++) {
                if (i == 0) {
                    bottom = top + heights[i];
                } else {
                    top = bottom + mBorderInnerTemp;
                    bottom = top + heights[i];
                }

                if (top <= y && bottom >= y) {
                    result = i;
                    return result;
                }
            }
        }

        return result;
    }

    public void handleMouseDown(int index) {
    }

    public void handleMouseMove(int index, int destinationIndex) {
        // -1 means the press started outside every slot, so nothing is dragged.
        if (index == -1) {
            return;
        }

        if (!FreeJigsawView.daVinciMode) {
            // The first move fixes the source slot and its veil rectangle; later moves only update
            // the target.
            if (!dragging) {
                sourceIndex = index;
                dragging = true;

                int top = border;
                if (index > 0) {
                    for (int i = 0; i < index; i++) {
                        top += heights[i];
                        top += innerBorder;
                    }
                }
                selectedRect.set(border, top, JigsawActivity.contentWidth - border, top + heights[index]);
                invalidate();
            }

            // The target rectangle is rebuilt only when the target slot changes, which avoids
            // redraws while the finger stays within one slot.
            if (destinationIndex != index && dragging) {
                if (this.destinationIndex != destinationIndex) {
                    destinationRect = new Rect();
                    if (destinationIndex != -1) {
                        this.destinationIndex = destinationIndex;
                        int top = border;
                        for (int i = 0; i < destinationIndex; i++) {
                            top += heights[i];
                            top += innerBorder;
                        }
                        destinationRect.set(border, top, JigsawActivity.contentWidth - border, top + heights[destinationIndex]);
                    }
                    invalidate();
                }
            }
        } else {
            // Because top is an int, adding this float truncates on each step. With integer
            // heights, that gives the same positions as the int gap used in findIndexAt.
            float mBorderInnerTemp = (FrameResources.getInstance(context).gapHeight + FrameResources.getInstance(context).tailHeight + FrameResources.getInstance(context).headHeight) * FreeJigsawView.frameScale;
            if (!dragging) {
                sourceIndex = index;
                dragging = true;
                int top = flowerFrameHeights[0] + (int) (FrameResources.getInstance(context).headHeight * FreeJigsawView.frameScale);
                if (index > 0) {
                    for (int i = 0; i < index; i++) {
                        top += heights[i];
                        top += mBorderInnerTemp;
                    }
                }
                // The left and right edges sit one side width inside the centred piece, which puts
                // them over the photo itself.
                selectedRect.set(offsetX + (int) (FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale), top,
                        JigsawActivity.contentWidth - offsetX - (int) (FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale), top + heights[index]);
                invalidate();
            }

            if (destinationIndex != index && dragging) {
                if (this.destinationIndex != destinationIndex) {
                    destinationRect = new Rect();
                    if (destinationIndex != -1) {
                        this.destinationIndex = destinationIndex;
                        int top = flowerFrameHeights[0] + (int) (FrameResources.getInstance(context).headHeight * FreeJigsawView.frameScale);
                        for (int i = 0; i < destinationIndex; i++) {
                            top += heights[i];
                            top += mBorderInnerTemp;
                        }
                        destinationRect.set(offsetX + (int) (FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale), top,
                                JigsawActivity.contentWidth - offsetX - (int) (FrameResources.getInstance(context).sideWidth * FreeJigsawView.frameScale), top + heights[destinationIndex]);
                    }
                    invalidate();
                }
            }
        }

        // Moving back onto the source slot or off every slot drops the target outline, so
        // releasing there swaps nothing.
        if (destinationIndex == -1 || destinationIndex == index) {
            destinationRect = null;
            this.destinationIndex = -1;
            invalidate();
        }
    }

    public int getContainsIndex(float x, float y) {
        // Coordinates are truncated to int before the slot lookup.
        return findIndexAt((int) x, (int) y);
    }

    /**
     * 交换两张图片的拼接顺序
     * 
     * @return
     */
    public boolean setExchangeTwoImage() {
        // The drag state is cleared whether or not a swap happens.
        boolean result = false;
        dragging = false;
        destinationRect = null;
        // Example: imageOrder {0,1,2} with heights {100,200,300}, source 0 and target 2 becomes
        // {2,1,0} and {300,200,100}. The composed bitmap is not redrawn here.
        if (destinationIndex != -1 && sourceIndex != -1) {
            result = true;

            // 交换imageOrder里的图片序号
            int id = imageOrder[destinationIndex];
            imageOrder[destinationIndex] = imageOrder[sourceIndex];
            imageOrder[sourceIndex] = id;

            // 交换两图的高度
            int h = heights[destinationIndex];
            heights[destinationIndex] = heights[sourceIndex];
            heights[sourceIndex] = h;
        }

        destinationIndex = -1;
        sourceIndex = -1;
        // Records the swap so the next JointView constructor keeps this imageOrder instead of
        // resetting it; a call without a swap sets it back to false.
        orderChanged = result;
        return result;
    }

    /**
     * 获取当前的边框图片
     * 
     * @return
     */
    public NinePatchImage getBg() {
        // Example: backgroundIndex 7 builds the path "jiagsaw/2/".
        int bgIndex = FreeJigsawView.backgroundIndex - 5;
        NinePatchImage result = new NinePatchImage(context, "jiagsaw/" + bgIndex + "/", true);

        return result;
    }

    /**
     * 将结果bitmap保存为图片
     * 
     * @return
     */
    public Uri saveImage() {
        Uri uri = null;
        try {
            // Every failure is printed and yields null, so callers receive a null Uri when saving
            // fails.
            uri = ImageSaver.save(context, bitmap);
        } catch (ImageSaveException e) {
            e.printStackTrace();
        } catch (ImageWriteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

}
