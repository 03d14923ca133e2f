/*
 * Serializable holder for one batch of comment entries plus a has-next flag and a last id. The
 * entry list starts empty rather than null, but setCommentDataInfos stores whatever list it is
 * given, null included.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentList implements Serializable{
   private boolean hava_next;
   private String last_id;
   /**
    * Initialised here, so getCommentDataInfos returns an empty list, not null, until a setter
    * replaces it.
    */
   private  List<CommentDataInfo> commentDataInfos = new ArrayList<>();

    public boolean isHava_next() {
        return hava_next;
    }

    public void setHava_next(boolean hava_next) {
        this.hava_next = hava_next;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public List<CommentDataInfo> getCommentDataInfos() {
        return commentDataInfos;
    }

    public void setCommentDataInfos(List<CommentDataInfo> commentDataInfos) {
        this.commentDataInfos = commentDataInfos;
    }
}
