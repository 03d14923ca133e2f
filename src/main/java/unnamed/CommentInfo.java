/*
 * Holds an item's id, type and comment count.
 */
package unnamed;

public class CommentInfo {
	public String id;
	public int commentCount;
	public int type;

	/**
	 * Takes type before the count, unlike the field order.
	 */
	public CommentInfo(String id, int type, int commentNum) {
		this.id = id;
		this.commentCount = commentNum;
		this.type = type;
	}
}
