/*
 * Moves the whole crop window so its center follows the touch point without changing its size,
 * then pulls it back inside the limits rectangle. It reads and shifts the four shared Edge
 * constants, so the result is the new state of those edges rather than a return value.
 */
package unnamed;

import com.edmodo.cropper.cropwindow.edge.Edge;

import android.graphics.Rect;

class CropMoveHandler extends CropEdgeHandler {
    CropMoveHandler() {
        // Both constructor arguments are null; this handler works on all four Edge constants
        // directly.
        super(null, null);
    }

    @Override
    void adjustEdges(float reference1, float reference2, Rect limits, float margin) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Example: left 10 and right 50 give centerX 30. A touch at x 40 gives movementX 10, so
        // left becomes 20 and right becomes 60.
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        float movementX = reference1 - centerX;
        float movementY = reference2 - centerY;
        Edge.LEFT.offset(movementX);
        Edge.TOP.offset(movementY);
        Edge.RIGHT.offset(movementX);
        Edge.BOTTOM.offset(movementY);
        // Only one side per axis is corrected. The shift that snapToRect reports for the edge that
        // went outside is applied to the opposite edge, so the width or height stays the same.
        if (Edge.LEFT.isOutsideMargin(limits, margin)) {
            float offsetX = Edge.LEFT.snapToRect(limits);
            Edge.RIGHT.offset(offsetX);
        } else if (Edge.RIGHT.isOutsideMargin(limits, margin)) {
            float offsetX = Edge.RIGHT.snapToRect(limits);
            Edge.LEFT.offset(offsetX);
        }
        if (Edge.TOP.isOutsideMargin(limits, margin)) {
            float offsetY = Edge.TOP.snapToRect(limits);
            Edge.BOTTOM.offset(offsetY);
        } else if (Edge.BOTTOM.isOutsideMargin(limits, margin)) {
            float offsetY = Edge.BOTTOM.snapToRect(limits);
            Edge.TOP.offset(offsetY);
        }
    }

    @Override
    void adjustToAspectRatio(float reference1, float reference2, float aspectRatio, Rect container, float margin) {
        // Moving never changes the window's shape, so the aspect ratio is ignored.
        adjustEdges(reference1, reference2, container, margin);
    }
}
