/*
 * Tag object holding an int tag and either one data object or an array of them.
 */
package unnamed;

public class ViewTag {
	public int tag;
	public Object data;
	public Object[] dataArray;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ViewTag(int tag) {
		this.tag = tag;
	}

	public ViewTag(int tag, Object data) {
		this.tag = tag;
		this.data = data;
	}

	/**
	 * A call with a tag and one object matches the two-argument constructor, so data is set and
	 * dataArray stays null.
	 */
	public ViewTag(int tag, Object... objs) {
		this.tag = tag;
		this.dataArray = objs;
	}
}
