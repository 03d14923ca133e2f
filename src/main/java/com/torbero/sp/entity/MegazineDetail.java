/*
 * Holds one magazine item's full detail for display and editing: text, pictures, author, counts,
 * layout positions, related users and UI state flags. Many fields are public and also have getters
 * and setters, so code may go through either, and both reach the same field. Setters keep
 * references as given, so lists such as pics or devoters are shared with the caller. Serializing
 * an instance also writes its PicInfo, CurrentUser and AlbumUploadImage references.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 杂志详情
 *
 */
public class MegazineDetail implements Serializable {

	/**
	 * Kept as a String rather than an int, so a numeric position has to be parsed by whoever reads
	 * it.
	 */
	public String currentPosition;
	public String getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String sort_type;
	public String getSort_type() {
		return sort_type;
	}

	public void setSort_type(String sort_type) {
		this.sort_type = sort_type;
	}

	private AlbumUploadImage albumImage ;//web 端上传的图片

	public AlbumUploadImage getAlbumImage() {
		return albumImage;
	}

	public void setAlbumImage(AlbumUploadImage albumImage) {
		this.albumImage = albumImage;
	}

	/**
	 *  添加上传的图片
	 */
	public ArrayList<PicInfo> selectMaterialPic;
	/**
	 * Typed as ArrayList rather than List, so the setter accepts only ArrayList instances; the
	 * getter returns the stored list itself.
	 */
	public ArrayList<PicInfo> getSelectMaterialPic() {
		return selectMaterialPic;
	}

	public void setSelectMaterialPic(ArrayList<PicInfo> selectMaterialPic) {
		this.selectMaterialPic = selectMaterialPic;
	}

	/**
	 * devoters and participate_users both hold CurrentUser lists and supportUser holds a single
	 * CurrentUser; nothing here links them or removes duplicates.
	 */
	private List<CurrentUser> devoters;

	public List<CurrentUser> getDevoters() {
		return devoters;
	}

	public void setDevoters(List<CurrentUser> devoters) {
		this.devoters = devoters;
	}

	private String group_name;

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}


	public boolean is_add; //是否是添加杂志（首页杂志界面）

	public boolean isIs_add() {
		return is_add;
	}

	public void setIs_add(boolean is_add) {
		this.is_add = is_add;
	}

	/**
	 * Both flags default to false, and their accessors sit at the end of the class.
	 */
	public boolean edit; //是否正在编辑
	public boolean delete; //是否正在删除
	public String alias_name;
	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public String share_url;

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}


	public String group_superscript;
	private int link_type;
	private CurrentUser supportUser;
	public List<CurrentUser> participate_users;

	public String getGroup_superscript() {
		return group_superscript;
	}

	public void setGroup_superscript(String group_superscript) {
		this.group_superscript = group_superscript;
	}

	public int getLink_type() {
		return link_type;
	}

	public void setLink_type(int link_type) {
		this.link_type = link_type;
	}




	public CurrentUser getSupportUser() {
		return supportUser;
	}

	public void setSupportUser(CurrentUser supportUser) {
		this.supportUser = supportUser;
	}

	public List<CurrentUser> getParticipate_users() {
		return participate_users;
	}

	public void setParticipate_users(List<CurrentUser> participate_users) {
		this.participate_users = participate_users;
	}


	private String intro_x;
	private String intro_y;
	public String getTitle_x() {
		return title_x;
	}

	public void setTitle_x(String title_x) {
		this.title_x = title_x;
	}

	public String getTitle_y() {
		return title_y;
	}

	public void setTitle_y(String title_y) {
		this.title_y = title_y;
	}

	public String getIntro_x() {
		return intro_x;
	}

	public void setIntro_x(String intro_x) {
		this.intro_x = intro_x;
	}

	public String getIntro_y() {
		return intro_y;
	}

	public void setIntro_y(String intro_y) {
		this.intro_y = intro_y;
	}

	/**
	 * Declared after their accessors; like intro_x and intro_y, they are strings that are not
	 * parsed here.
	 */
	private String title_x;
	private String title_y;

	public String group_id;
	public String logo;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}



	public boolean is_like;

	public boolean isIs_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	/**
	 * comments_num and praise_num are Strings, so counting or comparing needs parsing, and null
	 * means the value was never set.
	 */
	public String comments_num;
	public String storage_id;
	public String getComments_num() {
		return comments_num;
	}

	public void setComments_num(String comments_num) {
		this.comments_num = comments_num;
	}

	public String getStorage_id() {
		return storage_id;
	}

	public void setStorage_id(String storage_id) {
		this.storage_id = storage_id;
	}

	public String j_id;

	public String getJ_id() {
		return j_id;
	}

	public void setJ_id(String j_id) {
		this.j_id = j_id;
	}

	public String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * is_praise and is_like are separate flags, so setting one leaves the other unchanged.
	 */
	public boolean is_praise;

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}
	private String color;



	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String url;
	public String id;
	public String praise_num;
	public String user_id;
	public String user_name;
	public String head_pic;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String pic; //首页左上角图片

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
	/**
	 * pic_style and font_style default to 0 when never set, and no range is checked here.
	 */
	public int pic_style;

	public int getPic_style() {
		return pic_style;
	}

	public void setPic_style(int pic_style) {
		this.pic_style = pic_style;
	}
	public int font_style; //字体样式
	public int getFont_style() {
		return font_style;
	}
	public void setFont_style(int font_style) {
		this.font_style = font_style;
	}
	public String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String day;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String content; //正文内容

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null until set; getPics returns the list itself, so adding to it changes this object.
	 */
	public List<String> pics; //插图

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	/**
	 * Reads the public delete field declared near the top, and isEdit below works the same way
	 * with edit.
	 */
	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

}
