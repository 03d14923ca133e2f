/*
 * Holds an id together with its int type.
 */
package unnamed;

public class IdTypePair {
	public String id;
	public int type;

	public IdTypePair(String id, int type) {
		this.id = id;
		this.type = type;
	}
}
