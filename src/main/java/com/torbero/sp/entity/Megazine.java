package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class Megazine implements Serializable {

	private String comments_num;
	private String content;
	private String day;
	private List<UserInfo> devoters;
	private int font_style;
	private String group_id;
	private String group_name;
	private String group_superscript;
	private String id;
	private String j_id;
	private int link_type;
	private String logo;
	private String month;
	private List<UserInfo> participate_users;
	private String pic;
	private int pic_style;
	private List<String> pics;
	private String praise_num;
	private String share_url;
	private UserInfo supportUser;
	private String title;
	private String type;
	private String url;
	public boolean is_praise;
	private UploadImage albumImage;
	private String currentPosition;
	private List<MaterialPic> selectMaterialPic;
	private String sort_type;
	public boolean is_like;
	public boolean delete;
	public boolean edit;
	public boolean is_add;

	public String getComments_num() {
		return comments_num;
	}

	public String getContent() {
		return content;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<UserInfo> getDevoters() {
		return devoters;
	}

	public int getFont_style() {
		return font_style;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_superscript() {
		return group_superscript;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJ_id() {
		return j_id;
	}

	public void setJ_id(String j_id) {
		this.j_id = j_id;
	}

	public int getLink_type() {
		return link_type;
	}

	public String getLogo() {
		return logo;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public List<UserInfo> getParticipate_users() {
		return participate_users;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPic_style() {
		return pic_style;
	}

	public List<String> getPics() {
		return pics;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getShare_url() {
		return share_url;
	}

	public UserInfo getSupportUser() {
		return supportUser;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public void setAlbumImage(UploadImage albumImage) {
		this.albumImage = albumImage;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setSelectMaterialPic(List<MaterialPic> selectMaterialPic) {
		this.selectMaterialPic = selectMaterialPic;
	}

	public void setSort_type(String sort_type) {
		this.sort_type = sort_type;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}
}
