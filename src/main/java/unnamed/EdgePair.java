/*
 * Holds two crop-window Edge values in public, changeable fields, in the order passed to the
 * constructor.
 */
package unnamed;

import com.edmodo.cropper.cropwindow.edge.Edge;

public class EdgePair {

    public Edge firstEdge;
    public Edge secondEdge;

    public EdgePair(Edge first, Edge second) {
        this.firstEdge = first;
        this.secondEdge = second;
    }
}
