/*
 * Serializable data holder for one content item: media fields mapped from JSON (Gson renames two
 * of them through annotations) alongside audio playback state such as progress, loading and
 * playing flags, a lyric JSON string and danmu data. Nearly every member is a plain getter or
 * setter with no checks or conversions. Identity rests on the id: equals and hashCode treat two
 * items with the same non-null id as the same item, whatever their other fields hold.
 */
package com.torbero.sp.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an item fails unless every non-null field object, such as SimpleUser,
 * ImageInfo, GroupInfo2 and the lists, is serializable too.
 */
public class Content implements Serializable {

    /**
     * These codes 1 to 4 match the android_type values listed in that field's comment; this class
     * never checks a stored value against them.
     */
    public static final int TYPE_VIDEO = 1;//视频类型
    public static final int TYPE_AUDIO = 2;//音频类型
    public static final int TYPE_PICTURE = 3;//图片类型
    public static final int TYPE_IMAGE_TEXT = 4;//图文类型

    /**
     * The only field equals and hashCode look at, so how it is filled decides whether two items
     * count as the same.
     */
    private String id;
    private String title;          //标题
    private String uid;
    private String group_id;
    private String cover;          //封面
    private String media_original; //原始媒体文件
    private String media_status;
    private String status;
    private String create_time;    //创建时间
    /**
     * A primitive int, so it reads 0 until set; setPraise_num stores any value exactly as given.
     */
    private int praise_num;        //个数  点赞的数量
    private int comment_num;       //个数   回复的数量
    private List<String> tags;      //标签

    private String tips;            //提示信息
    private String description;     //描述
    private SimpleUser simpleUser;
    private String content;         //正文
    private String lrc;             //歌词
    /**
     * Held as a String rather than a boolean; this class does no parsing of it.
     */
    private String allow_comment;   //是否允许评论
    private String allow_save;      //是否允许保存
    private int duration;           //音频时长

    /**
     * Gson fills this list from the JSON key pics instead of from the field name.
     */
    @SerializedName("pics")
    private List<ImageInfo> imageInfos;		    //图片列表
    /**
     * Maps the JSON key private, which cannot be a Java field name because it is a reserved word.
     */
    @SerializedName("private")
    private String privateX;        //私有，公开等可见范围

    private GroupInfo2 groupInfo;           //用户所在的圈子信息
    /**
     * A primitive boolean, so it reads false until something sets it.
     */
    private boolean is_praise;      //是否点赞
    private boolean is_recommended; //是否由朋友推荐
    private SimpleUser recUser;     //推荐人
    private String rec_time;

    /**
     * android_type : 自定义字段，android端用于判断类型
     *                android_type值
     *                视频 1
     *                音频 2
     *                图片 3
     *                图文 4
     * play_key : 播放密钥
     */
    private int android_type;
    /**
     * A second type code kept apart from android_type; nothing in this class keeps the two in
     * step.
     */
    private int content_type;
    private String play_key;
    private boolean can_del;
    private boolean can_edit;
    private String now_time;
    private  boolean is_top;

    private String must_tag;
    private List<SimpleUser> author;

    private String shareUrl;
    private boolean is_join;

    //状态的当前进度(音频)
    private int currentProgress;

    //lrc的json
    private String json;


    //音频是否正在加载
    private boolean musicIsLoading;

    private String musicSource;
    //音频播放什么时候开始
    private int position;
    // 音频是否正在播放
    private boolean musicIsPlaying;

    private String num;


    private String reason;

    /**
     * Kept as a raw string; this class never parses it.
     */
    private String danmuJson;//弹幕数据
    private boolean can_set_top;//是否可以置顶
    private boolean musicSourceIsLoading;//当前资源是否正在加载


    /**
     * Both category parts start as empty strings, so getCategoryTitle yields text rather than the
     * word null unless a setter stores null.
     */
    private String top_category = "";
    private String category = "";

    public String getDanmuJson() {
        return danmuJson;
    }

    public void setDanmuJson(String danmuJson) {
        this.danmuJson = danmuJson;
    }

    public String getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(String allow_comment) {
        this.allow_comment = allow_comment;
    }

    public boolean is_join() {
        return is_join;
    }

    public void setIs_join(boolean is_join) {
        this.is_join = is_join;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Joins the two parts with a spaced middle dot: top "Music" and category "Jazz" give "Music ·
     * Jazz"; an empty part keeps the separator, so with nothing set the result is " · ".
     */
    public String getCategoryTitle() {
        return top_category + " · " + category;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTop_category() {
        return top_category;
    }

    public void setTop_category(String top_category) {
        this.top_category = top_category;
    }

    public boolean isMusicSourceIsLoading() {
        return musicSourceIsLoading;
    }

    public void setMusicSourceIsLoading(boolean musicSourceIsLoading) {
        this.musicSourceIsLoading = musicSourceIsLoading;
    }

    public String getMust_tag() {
        return must_tag;
    }

    public void setMust_tag(String must_tag) {
        this.must_tag = must_tag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAllow_save() {
        return allow_save;
    }

    public void setAllow_save(String allow_save) {
        this.allow_save = allow_save;
    }

    public String getRec_time() {
        return rec_time;
    }

    public void setRec_time(String rec_time) {
        this.rec_time = rec_time;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this item.
     */
    public List<SimpleUser> getAuthor() {
        return author;
    }

    public boolean isCan_set_top() {
        return can_set_top;
    }

    public void setCan_set_top(boolean can_set_top) {
        this.can_set_top = can_set_top;
    }

    public boolean is_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public void setAuthor(List<SimpleUser> author) {
        this.author = author;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public boolean isMusicIsLoading() {
        return musicIsLoading;
    }

    public void setMusicIsLoading(boolean musicIsLoading) {
        this.musicIsLoading = musicIsLoading;
    }

    public String getMusicSource() {
        return musicSource;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isMusicIsPlaying() {
        return musicIsPlaying;
    }

    public void setMusicIsPlaying(boolean musicIsPlaying) {
        this.musicIsPlaying = musicIsPlaying;
    }

    public boolean is_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(boolean is_recommended) {
        this.is_recommended = is_recommended;
    }

    public SimpleUser getRecUser() {
        return recUser;
    }

    public void setRecUser(SimpleUser recUser) {
        this.recUser = recUser;
    }

    public boolean is_praise() {
        return is_praise;
    }

    public void setIs_praise(boolean is_praise) {
        this.is_praise = is_praise;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are seen through
     * getImageInfos.
     */
    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public SimpleUser getSimpleUser() {
        return simpleUser;
    }

    public void setSimpleUser(SimpleUser simpleUser) {
        this.simpleUser = simpleUser;
    }

    public GroupInfo2 getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo2 groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Changing the id changes both equality and the hash code, so an item already held in a
     * HashSet or as a HashMap key may no longer be found after this call.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public void setPrivateX(String privateX) {
        this.privateX = privateX;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMedia_status(String media_status) {
        this.media_status = media_status;
    }

    public void setMedia_original(String media_original) {
        this.media_original = media_original;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlay_key(String play_key) {
        this.play_key = play_key;
    }

    public void setCan_del(boolean can_del) {
        this.can_del = can_del;
    }

    public void setCan_edit(boolean can_edit) {
        this.can_edit = can_edit;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getCover() {
        return cover;
    }

    public int getAndroid_type() {
        return android_type;
    }

    public void setAndroid_type(int android_type) {
        this.android_type = android_type;
    }

    public String getPrivateX() {
        return privateX;
    }

    public String getTips() {
        return tips;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public String getMedia_status() {
        return media_status;
    }

    public String getMedia_original() {
        return media_original;
    }

    public String getLrc() {
        return lrc;
    }

    public int getDuration() {
        return duration;
    }

    public String getPlay_key() {
        return play_key;
    }

    public boolean isCan_del() {
        return can_del;
    }

    public boolean isCan_edit() {
        return can_edit;
    }

    public String getNow_time() {
        return now_time;
    }



    /**
     * Equal when o is the same reference, or when o is a Content with a non-null id equal to this
     * id; for example two items with id "42" are equal even when their titles differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if ((o == null) || !(o instanceof Content)) {
            result = super.equals(o);
        } else {
            Content u = (Content) o;
            // Only the argument's id is checked for null; if this item's id is null, calling
            // equals on the other id with null returns false and the fallback runs.
            if (u.getId() != null && u.getId().equals(getId())) {
                result = true;
            } else {
                // Again a reference check that cannot succeed here, so items with null or
                // differing ids are equal only to themselves.
                result = super.equals(o);
            }
        }
        return result;
    }

    /**
     * Keeps the equals contract: equal non-null ids give equal hashes, and an item without an id
     * uses the identity hash, matching reference-only equality.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}
