/*
 * Represents one row of a journal detail list, which is either a praising user or a comment, as
 * chosen by type.
 */
package com.torbero.sp.entity;

public class JournalDetailListItem {
    public static final int TYPE_PRAISE_USER = 0; // 赞的用户类型
    public static final int TYPE_COMMENT = 1; // 评论类型
    /**
     * Defaults to 0, TYPE_PRAISE_USER, when never set; only one of simpleUser and commentDataInfo
     * matches a given type, and nothing here enforces that.
     */
    private int type; // 0 赞的用户 1 评论
    private SimpleUser simpleUser;
    private CommentDataInfo commentDataInfo;

    public JournalDetailListItem() {
        super();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SimpleUser getSimpleUser() {
        return simpleUser;
    }

    public void setSimpleUser(SimpleUser simpleUser) {
        this.simpleUser = simpleUser;
    }

    public CommentDataInfo getCommentDataInfo() {
        return commentDataInfo;
    }

    public void setCommentDataInfo(CommentDataInfo commentDataInfo) {
        this.commentDataInfo = commentDataInfo;
    }

}
