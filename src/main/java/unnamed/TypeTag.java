/*
 * Holds one int type, used as a tag.
 */
package unnamed;

public class TypeTag {
	public int type;

	public TypeTag(int type) {
		this.type = type;
	}
}
