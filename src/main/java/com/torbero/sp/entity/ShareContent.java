/*
 * Serializable description of shared content: id, title, summary, image and redirect URLs, pin and
 * delete permissions, and its source group. Two separate sets of codes live here: int TYPE_LOCAL_
 * values for the type field, and string TYPE_ values such as TYPE_H5. No setter checks either set;
 * each one stores whatever it is given.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class ShareContent  implements Serializable {

    /**
     * A fixed serialVersionUID keeps already-serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String summary;
    private String img_url;
    private String img_thumb_url;
    private String redirect_url;
    /**
     * Compared against the int TYPE_LOCAL_ constants below. setType accepts any int.
     */
    private int type;
    private boolean can_top;
    private boolean is_top;
    private boolean can_delete;
    public static final int TYPE_LOCAL_DESK = 1;    // 云桌面可用
    public static final int TYPE_LOCAL_DOWNLOAD = 2;    // 接受下载
    public static final int TYPE_LOCAL_INVISIBLE = 3;   // 不可见
    private String from_group;
    private String material_type;
    public  String from_group_owner;
    private boolean share_to_outsite_only;
    /**
     * Serializing a ShareContent also serializes this object when it is non-null. So
     * ContentOrJournal must be Serializable, or writeObject fails with NotSerializableException.
     */
    public ContentOrJournal contentOrJournal;

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    private String link_type;

    public String getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(String material_type) {
        this.material_type = material_type;
    }

    public String getFrom_group_owner() {
        return from_group_owner;
    }

    public void setFrom_group_owner(String from_group_owner) {
        this.from_group_owner = from_group_owner;
    }

    public boolean isShowDanmu() {
        return showDanmu;
    }

    public void setShowDanmu(boolean showDanmu) {
        this.showDanmu = showDanmu;
    }

    /**
     * Independent of ifShowDanmu; setting one never changes the other.
     */
    private boolean showDanmu;

    public String getFrom_group() {
        return from_group;
    }

    public void setFrom_group(String from_group) {
        this.from_group = from_group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_thumb_url() {
        return img_thumb_url;
    }

    public void setImg_thumb_url(String img_thumb_url) {
        this.img_thumb_url = img_thumb_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCan_delete() {
        return can_delete;
    }

    public void setCan_delete(boolean can_delete) {
        this.can_delete = can_delete;
    }

    public boolean isCan_top() {
        return can_top;
    }

    public void setCan_top(boolean can_top) {
        this.can_top = can_top;
    }

    public boolean is_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }


    /**
     * String share-type codes, kept apart from the int TYPE_LOCAL_ codes used by type.
     */
    public static final String TYPE_COSER_DETAIL = "7";

    /**
     * 视频详情分享类型
     */
    public static final String TYPE_VIDEO_DETAIL = "6";

    /**
     * H5分享类型
     */
    public static final String TYPE_H5 = "8";

    /**
     * 乐谱详情分享类型
     */
    public static final String TYPE_SHEET_DETAIL = "9";

    /**
     * 名家演奏详情分享类型
     */
    public static final String TYPE_MASTER_WORK = "10";

    public static final String TYPE_SCORE = "11";

    public boolean isShare_to_outsite_only() {
        return share_to_outsite_only;
    }

    public void setShare_to_outsite_only(boolean share_to_outsite_only) {
        this.share_to_outsite_only = share_to_outsite_only;
    }


    /**
     * 显示动态消息弹幕
     */
    public boolean ifShowDanmu;

    public boolean isIfShowDanmu() {
        return ifShowDanmu;
    }

    public void setIfShowDanmu(boolean ifShowDanmu) {
        this.ifShowDanmu = ifShowDanmu;
    }
}
