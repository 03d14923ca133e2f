package unnamed;

import android.graphics.Rect;

/**
 * Moves the whole crop window without changing its size.
 */
class CropMoveHandler extends CropEdgeHandler {
    /**
     * No edges are passed up, since every edge moves.
     */
    CropMoveHandler() {
        super(null, null);
    }

    @Override
    void adjustEdges(float reference1, float reference2, Rect limits, float margin) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        // Centers the window on the touch point. For example, with left 10, right 50 and x 40,
        // movementX is 20 and the window becomes 30 to 70.
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        float movementX = reference1 - centerX;
        float movementY = reference2 - centerY;
        CropEdge.LEFT.offset(movementX);
        CropEdge.TOP.offset(movementY);
        CropEdge.RIGHT.offset(movementX);
        CropEdge.BOTTOM.offset(movementY);
        // An edge past the limits is snapped back and the opposite edge is shifted by the returned
        // offset, keeping the width. Only one edge per axis is checked.
        if (CropEdge.LEFT.isOutsideMargin(limits, margin)) {
            float offsetX = CropEdge.LEFT.snapToRect(limits);
            CropEdge.RIGHT.offset(offsetX);
        } else if (CropEdge.RIGHT.isOutsideMargin(limits, margin)) {
            float offsetX = CropEdge.RIGHT.snapToRect(limits);
            CropEdge.LEFT.offset(offsetX);
        }
        if (CropEdge.TOP.isOutsideMargin(limits, margin)) {
            float offsetY = CropEdge.TOP.snapToRect(limits);
            CropEdge.BOTTOM.offset(offsetY);
        } else if (CropEdge.BOTTOM.isOutsideMargin(limits, margin)) {
            float offsetY = CropEdge.BOTTOM.snapToRect(limits);
            CropEdge.TOP.offset(offsetY);
        }
    }

    /**
     * The aspect ratio is ignored because a move never changes the size.
     */
    @Override
    void adjustToAspectRatio(float reference1, float reference2, float aspectRatio, Rect container, float margin) {
        adjustEdges(reference1, reference2, container, margin);
    }
}
