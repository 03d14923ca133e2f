package unnamed;

import android.graphics.Rect;

class HorizontalEdgeHandler extends CropEdgeHandler {
    private CropEdge edge;

    HorizontalEdgeHandler(CropEdge edge) {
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
        left = CropEdge.LEFT.getCoordinate();
        top = CropEdge.TOP.getCoordinate();
        right = CropEdge.RIGHT.getCoordinate();
        bottom = CropEdge.BOTTOM.getCoordinate();
        float targetWidth = AspectRatioUtils.calculateWidth(top, bottom, targetAspectRatio);
        float currentWidth = right - left;
        float offset = (targetWidth - currentWidth) / 2;
        left -= offset;
        right += offset;
        CropEdge.LEFT.setCoordinate(left);
        CropEdge.RIGHT.setCoordinate(right);
        if (CropEdge.LEFT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(CropEdge.LEFT, imageRect, targetAspectRatio)) {
            float offset1 = CropEdge.LEFT.snapToRect(imageRect);
            CropEdge.RIGHT.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
        if (CropEdge.RIGHT.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(CropEdge.RIGHT, imageRect, targetAspectRatio)) {
            float offset1 = CropEdge.RIGHT.snapToRect(imageRect);
            CropEdge.LEFT.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }
}
