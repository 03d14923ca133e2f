/*
 * Moves the top or bottom crop edge while keeping a fixed aspect ratio. After the dragged edge
 * moves, the left and right edges shift out or in by equal amounts so the width fits the new
 * height. Then any side edge that goes past the image margin is snapped back to the image, the
 * opposite side is shifted, and the dragged edge is re-adjusted to the ratio.
 */
package unnamed;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.AspectRatioUtil;

import android.graphics.Rect;

class HorizontalEdgeHandler extends CropEdgeHandler {
    private Edge edge;

    HorizontalEdgeHandler(Edge edge) {
        super(edge, null);
        this.edge = edge;
    }

    @Override
    void adjustToAspectRatio(float x, float y, float targetAspectRatio, Rect imageRect,
                             float snapRadius) {
        float left;
        float top;
        float right;
        float bottom;
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        left = Edge.LEFT.getCoordinate();
        top = Edge.TOP.getCoordinate();
        right = Edge.RIGHT.getCoordinate();
        bottom = Edge.BOTTOM.getCoordinate();
        float targetWidth = AspectRatioUtil.calculateWidth(top, bottom, targetAspectRatio);
        float currentWidth = right - left;
        // Half the gap goes to each side: a target width of 200 against a current width of 160
        // gives 20, so left moves 20 left and right moves 20 right.
        float offset = (targetWidth - currentWidth) / 2;
        left -= offset;
        right += offset;
        Edge.LEFT.setCoordinate(left);
        Edge.RIGHT.setCoordinate(right);
        // The snap is skipped when the rectangle it would produce would leave the image. Otherwise
        // right is shifted by the negated snap amount and the dragged edge is set again for the
        // ratio.
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, targetAspectRatio)) {
            float offset1 = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
        // The same correction for the right edge, run after the left one so both sides are
        // checked.
        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, targetAspectRatio)) {
            float offset1 = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }
}
