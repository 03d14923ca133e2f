package unnamed;

/**
 * Holds two crop edges. Fields are public and reassignable, with no null or order check.
 */
public class EdgePair {

    public CropEdge firstEdge;
    public CropEdge secondEdge;

    public EdgePair(CropEdge first, CropEdge second) {
        this.firstEdge = first;
        this.secondEdge = second;
    }
}
