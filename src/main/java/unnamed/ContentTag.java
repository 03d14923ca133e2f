/*
 * Wraps a Content, or holds only an int tag when it is built without a content.
 */
package unnamed;

import com.torbero.sp.entity.Content;

public class ContentTag {
	public static final int TYPE_CONTENT = 1;
	public Content content;
	public int tag;

	public ContentTag(int type) {
		this.tag = type;
	}

	public ContentTag(Content c) {
		this.content = c;
	}
}
