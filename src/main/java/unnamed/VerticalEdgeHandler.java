package unnamed;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.AspectRatioUtil;

import android.graphics.Rect;

/**
 * Moves the left or right crop edge while keeping a fixed aspect ratio. After the dragged edge
 * moves, the top and bottom edges shift out or in by equal amounts so the height fits the new
 * width. Then any of those edges that goes past the image margin is snapped back to the image, its
 * opposite edge is shifted, and the dragged edge is set again for the ratio.
 */
class VerticalEdgeHandler extends CropEdgeHandler {
    private Edge edge;

    VerticalEdgeHandler(Edge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    void adjustToAspectRatio(float x, float y, float targetAspectRatio, Rect imageRect,
                             float snapRadius) {
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float targetHeight = AspectRatioUtil.calculateHeight(left, right, targetAspectRatio);
        float currentHeight = bottom - top;
        // Half the gap goes to each end: a target height of 90 against a current height of 110
        // gives -10, so top moves down 10 and bottom moves up 10.
        float offset = (targetHeight - currentHeight) / 2;
        top -= offset;
        bottom += offset;
        Edge.TOP.setCoordinate(top);
        Edge.BOTTOM.setCoordinate(bottom);

        // The snap is skipped when the rectangle it would produce would leave the image. Otherwise
        // bottom is shifted by the negated snap amount, and the dragged edge is re-adjusted.
        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetAspectRatio)) {
            float offset1 = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
        // The same correction for the bottom edge, run after the top one so both ends are checked.
        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetAspectRatio)) {
            float offset1 = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }


}
