/*
 * Holds an id and type, plus an extra int the constructor leaves at zero.
 */
package unnamed;

public class IdTypeInfo {
	public String id;
	public int type;
	public int extra;
	public IdTypeInfo(String id, int type) {
		this.id = id;
		this.type = type;
	}
}
