package com.torbero.sp.entity;

import java.io.Serializable;

public class ContentOrJournal implements Serializable {
	
	//journal image type
	public static final int TYPE_JOURNAL_PICTURE = 1;
	
	//like type
	public final static int TYPE_POSTER = 4;//轮播列表项
	public final static int TYPE_MAGAZINE = 5;//文章
	public final static int TYPE_QUESTION = 6;//问题
	public final static int TYPE_ACTIVITY = 7;//活动
	public final static int TYPE_GROUP = 8;//圈子

	//全新的content类型
	public final static int TYPE_VIDEO = 11;//视频
	public final static int TYPE_MUSIC = 12;//音频
	public final static int TYPE_PICTURE = 13;//图片
	public final static int TYPE_IMAGE_TEXT = 14;//图文

	// item类型
	public final static int CONTENT = 1;//混合点赞 的 content
	public final static int JOURNAL = 2;//混合点赞 的 journal
	
	public int position; //点赞或者取消点赞在集合中的位置
	public String id;  //ID
	
	//Journal or Content
	public int type;
	public Content content;
	public Journal journal;
	
	public String json;
}
