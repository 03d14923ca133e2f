package unnamed;

import android.graphics.Rect;

class VerticalEdgeHandler extends CropEdgeHandler {
    private CropEdge edge;

    VerticalEdgeHandler(CropEdge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    void adjustToAspectRatio(float x, float y, float targetAspectRatio, Rect imageRect,
                             float snapRadius) {
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();

        float targetHeight = AspectRatioUtils.calculateHeight(left, right, targetAspectRatio);
        float currentHeight = bottom - top;
        float offset = (targetHeight - currentHeight) / 2;
        top -= offset;
        bottom += offset;
        CropEdge.TOP.setCoordinate(top);
        CropEdge.BOTTOM.setCoordinate(bottom);

        if (CropEdge.TOP.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(CropEdge.TOP, imageRect, targetAspectRatio)) {
            float offset1 = CropEdge.TOP.snapToRect(imageRect);
            CropEdge.BOTTOM.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
        if (CropEdge.BOTTOM.isOutsideMargin(imageRect, snapRadius) &&
                !edge.isNewRectangleOutOfBounds(CropEdge.BOTTOM, imageRect, targetAspectRatio)) {
            float offset1 = CropEdge.BOTTOM.snapToRect(imageRect);
            CropEdge.TOP.offset(-offset1);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }


}
