package unnamed;

import android.graphics.Rect;

abstract class CropEdgeHandler {
    private static final float UNIT_SCALE = 1.0f;
    private CropEdge horizontalEdge;
    private CropEdge verticalEdge;
    private EdgePair edgePair;

    CropEdgeHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        edgePair = new EdgePair(horizontalEdge, verticalEdge);
    }

    void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        EdgePair activeEdges = getActiveEdges();
        CropEdge primaryEdge = activeEdges.firstEdge;
        CropEdge secondaryEdge = activeEdges.secondEdge;
        if (primaryEdge != null) {
            primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);
        }
        if (secondaryEdge != null) {
            secondaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);
        }
    }

    abstract void adjustToAspectRatio(float x, float y, float targetAspectRatio, Rect imageRect,
                                      float snapRadius);

    EdgePair getActiveEdges() {
        return edgePair;
    }

    EdgePair selectEdgesForAspect(float x, float y, float targetAspectRatio) {
        float potentialAspectRatio = computeAspectRatio(x, y);
        if (potentialAspectRatio > targetAspectRatio) {
            edgePair.firstEdge = verticalEdge;
            edgePair.secondEdge = horizontalEdge;
        } else {
            edgePair.firstEdge = horizontalEdge;
            edgePair.secondEdge = verticalEdge;
        }
        return edgePair;
    }

    private float computeAspectRatio(float x, float y) {
        final float left, right, top, bottom;
        if (verticalEdge == CropEdge.LEFT) {
            left = x;
        } else {
            left = CropEdge.LEFT.getCoordinate();
        }
        if (horizontalEdge == CropEdge.TOP) {
            top = y;
        } else {
            top = CropEdge.TOP.getCoordinate();
        }
        if (verticalEdge == CropEdge.RIGHT) {
            right = x;
        } else {
            right = CropEdge.RIGHT.getCoordinate();
        }
        if (horizontalEdge == CropEdge.BOTTOM) {
            bottom = y;
        } else {
            bottom = CropEdge.BOTTOM.getCoordinate();
        }
        float aspectRatio = AspectRatioUtils.calculateAspectRatio(left, top, right, bottom);
        return aspectRatio;
    }

}
