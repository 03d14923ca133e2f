/*
 * Base for handlers that move one or two crop-window edges to follow a touch point. The edges are
 * shared Edge constants, so moving one changes the crop window for every handler. adjustEdges
 * moves the active pair freely, and subclasses implement aspect-locked moves. selectEdgesForAspect
 * orders the pair so the edge moved first depends on whether the touch would make the window wider
 * or narrower than the target ratio.
 */
package unnamed;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.AspectRatioUtil;

import android.graphics.Rect;

abstract class CropEdgeHandler {
    /**
     * Ratio argument passed to Edge.adjustCoordinate for free moves.
     */
    private static final float UNIT_SCALE = 1.0f;
    private Edge horizontalEdge;
    private Edge verticalEdge;
    /**
     * One mutable pair reused across calls; selectEdgesForAspect rewrites its order in place, and
     * getActiveEdges returns that same object.
     */
    private EdgePair edgePair;

    CropEdgeHandler(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        edgePair = new EdgePair(horizontalEdge, verticalEdge);
    }

    /**
     * A side-only handler passes null for one edge, and that null is skipped so only the real edge
     * moves.
     */
    void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        EdgePair activeEdges = getActiveEdges();
        Edge primaryEdge = activeEdges.firstEdge;
        Edge secondaryEdge = activeEdges.secondEdge;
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

    /**
     * Example: the touch would give ratio 1.5 and the target is 1.0; that is wider than the
     * target, so the vertical edge comes first.
     */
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

    /**
     * Builds the rectangle the touch would produce: the handled edges take x or y, and the other
     * edges keep their current coordinates.
     */
    private float computeAspectRatio(float x, float y) {
        final float left, right, top, bottom;
        if (verticalEdge == Edge.LEFT) {
            left = x;
        } else {
            left = Edge.LEFT.getCoordinate();
        }
        if (horizontalEdge == Edge.TOP) {
            top = y;
        } else {
            top = Edge.TOP.getCoordinate();
        }
        if (verticalEdge == Edge.RIGHT) {
            right = x;
        } else {
            right = Edge.RIGHT.getCoordinate();
        }
        if (horizontalEdge == Edge.BOTTOM) {
            bottom = y;
        } else {
            bottom = Edge.BOTTOM.getCoordinate();
        }
        return AspectRatioUtil.calculateAspectRatio(left, top, right, bottom);
    }

}
