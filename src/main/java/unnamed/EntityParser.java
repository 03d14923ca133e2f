/*
 * Converts JSON from the server into the app's entity objects. Some objects are filled by Gson by
 * field name and others by hand, key by key, where JSON keys differ from the entity's fields.
 * Composite parsers call the small ones: a journal pulls in its group, users, pictures, links and
 * question, and a content pulls in users, group and authors. List parsers usually skip an entry
 * that fails, so one bad element does not lose the whole list. Some parsers return null for null
 * input and others return an empty list, so callers must check which case applies.
 */
package unnamed;

import android.text.TextUtils;

import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CommentOrPraise;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.HomeRecommendResult;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.InfoExt;
import com.torbero.sp.entity.InfoExtArr;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.LinkInfo;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Question;
import com.torbero.sp.entity.RecContent;
import com.torbero.sp.entity.RecTopic;
import com.torbero.sp.entity.ScoreTask;
import com.torbero.sp.entity.ScrollInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.entity.Story;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析json数据的方法
 */
public class EntityParser {
	/**
	 * A single Gson instance is shared by every method here that uses reflection mapping.
	 */
	private static Gson gson = new Gson();
	
	/**
	 * Maps a whole JSON string to a list of the given element type. Any Gson failure is swallowed,
	 * so null means either bad input or no data.
	 */
	public static <T> List<T> parseSimpleList(String json,Type type){
		List<T> list = null;
		try {
			list = gson.fromJson(json, type);
		} catch (Exception e) {}
		return list ;
	}

	/**
	 * One object of the given class, or null when the conversion fails.
	 */
	public static <T> T parseSimple(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Groups of a rank list, all fields by name; position is each group's index in the list.
	 * Null for null input.
	 */
	public static List<GroupInfo2> parseGroupInfo2s(JSONArray groups) {
		if (groups == null) {
			return null;
		}
		// A JSONArray's toString is at least "[]", so Gson returns a list here rather than null;
		// malformed elements still throw out of this method.
		List<GroupInfo2> list = gson.fromJson(groups.toString(), new TypeToken<List<GroupInfo2>>() {}.getType());
		// Stamps each group with its index, e.g. three groups get positions 0, 1 and 2, in server
		// order.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).position = i;
		}
		return list;
	}

	/**
	 * 尝试解析单个用户,并把解析失败的结果设置为null
	 */
	public static SimpleUser parseSimpleUser(JSONObject user) {
		// Returns null both for a missing object and for a Gson failure, so callers such as
		// parseJournal can pass optJSONObject results straight in.
		SimpleUser simpleUser = null;
		if (user != null) {
			try {
				simpleUser = gson.fromJson(user.toString(), SimpleUser.class);
			} catch (Exception e) {}
		}
		return simpleUser;
	}

	/**
	 * 尝试解析用户数组,并把解析失败的结果抛弃
	 */
	public static List<SimpleUser> parseSimpleUsers(JSONArray users){
		// Always returns a list, empty for null input, so setters never receive null; elements
		// that are not objects or fail Gson are dropped, which can shift indices.
		List<SimpleUser> list = new ArrayList<SimpleUser>();
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject member = users.optJSONObject(i);				
				if (member != null) {
					try {
						list.add(gson.fromJson(member.toString(),SimpleUser.class));
					} catch (Exception e) {}
				}
			}
		}
		return list;
	}
	
	/**
	 * Fills a group by hand, key by key. A missing key yields "" for strings, 0 for ints and false
	 * for booleans through the opt methods, so a sparse object still gives a fully populated
	 * group. Returns null only for null input.
	 */
	public static GroupInfo2 parseGroupInfo2(JSONObject group) {
		GroupInfo2 group_info = null;
		if (group != null ) {
			group_info = new GroupInfo2();
			group_info.setId(group.optString("id"));
			group_info.setName(group.optString("name"));
			group_info.setLogo(group.optString("logo"));
			group_info.setIntro(group.optString("intro"));
			group_info.setHx_id(group.optString("hx_id"));
			group_info.setSuperscript(group.optString("superscript"));
			group_info.setLike_num(group.optInt("like_num"));
			group_info.setMember_num(group.optInt("member_num"));
			group_info.setContent_num(group.optInt("content_num"));
			group_info.setAddress(group.optString("address"));
			group_info.setVisit_num(group.optInt("visit_num"));
            group_info.setHand_rank(group.optInt("hand_rank"));
			group_info.setIs_like(group.optBoolean("is_like"));
			group_info.setIs_member(group.optBoolean("is_member"));
			group_info.setIs_beta(group.optBoolean("is_beta"));
			group_info.setBack_img(group.optString("back_img"));
			group_info.setIs_owner(group.optBoolean("is_owner"));
			group_info.setIs_sign(group.optBoolean("is_sign"));
			group_info.setLogo_big(group.optString("logo_big"));
			group_info.setUser_sign_num(group.optInt("user_sign_num"));
			// The JSON key here is camel-case "shareUrl", unlike the snake-case keys around it.
			group_info.setShare_url(group.optString("shareUrl"));
			group_info.setWeibo(group.optString("weibo"));
			group_info.setPeople_number(group.optString("people_number"));
			group_info.setBuild_time(group.optString("build_time"));
			group_info.setShort_intro(group.optString("short_intro"));
			group_info.setProvince(group.optString("province"));
			group_info.setCity(group.optString("city"));
			group_info.setBeta_clans_url(group.optString("beta_clans_url"));
			group_info.setNo_exp(group.optBoolean("no_exp"));
			group_info.setExp(group.optInt("exp"));
			group_info.setMoney(group.optInt("money"));
			group_info.setLevel_percent(group.optInt("level_percent"));
			group_info.setNew_level(group.optInt("new_level"));
			group_info.setNext_level(group.optString("next_level"));
			group_info.setNow_level_exp(group.optInt("now_level_exp"));
			group_info.setNext_level_exp(group.optInt("next_level_exp"));
			
			// Members always end up as a list, possibly empty, because parseSimpleUsers never
			// returns null.
			List<SimpleUser> members = parseSimpleUsers(group.optJSONArray("group_members"));
	        group_info.setMembers(members);
	        
			// Unlike members, qq_group and glory stay unset when the key is absent, so they can be
			// null on the entity.
			JSONArray qq_group_json = group.optJSONArray("qq_group");
			if (qq_group_json !=null) {
				List<String> qqGroup = new ArrayList<String>();
				for (int i = 0; i < qq_group_json.length(); i++) {
					qqGroup.add(qq_group_json.optString(i));
				}
				group_info.setQq_group(qqGroup);
			}
	        
			JSONArray glory_json = group.optJSONArray("glory");
			if (glory_json !=null) {
				List<String> glory = new ArrayList<String>();
				for (int i = 0; i < glory_json.length(); i++) {
					glory.add(glory_json.optString(i));
				}
				group_info.setGlory(glory);
			}
			
			// Owner is left unset when absent; when present but rejected by Gson, parseSimpleUser
			// sets it to null.
			JSONObject gr_owner = group.optJSONObject("owner");
			if (gr_owner !=null ) {
				SimpleUser owner = parseSimpleUser(gr_owner);
				group_info.setOwner(owner);
			}
		}
		
		return group_info;
	}

	
	/**
	 * A lighter group mapping with only basic identity and location fields; null in, null out.
	 */
	public static GroupInfo parseGroupInfo(JSONObject group) {
		GroupInfo info = null;
		if (group !=null) {
			info = new GroupInfo();
			info.setId(group.optString("id"));
			info.setName(group.optString("name"));
			info.setLogo(group.optString("logo"));
			info.setIntro(group.optString("intro"));
			info.setHx_id(group.optString("hx_id"));
			info.setProvince(group.optString("province"));
			info.setCity(group.optString("city"));
			// Fills the setter spelled setSupercript from the JSON key "superscript".
			info.setSupercript(group.optString("superscript"));
			info.setShort_intro(group.optString("short_intro"));
			info.setPeople_number(group.optString("people_number"));
			info.setBuild_time(group.optString("build_time"));
		}
		return info;
	}
	
	/**
	 * 解析string数组
	 */
	public static List<String> parserListString(JSONArray qq_group) {
		// Always returns a list; non-string elements are turned into their string form by
		// optString and missing ones become "".
		List<String> qqGroup = new ArrayList<String>();
		if (qq_group !=null) {
			for (int i = 0; i < qq_group.length(); i++) {
				qqGroup.add(qq_group.optString(i));
			}
		}
		return qqGroup;
	}
	
	
	/**
	 * Builds a journal and its nested objects. Returns null for null input and for any type above
	 * 10, so callers must handle null even when given a valid object.
	 */
	public static Journal parseJournal(JSONObject daily) {
		Journal journal = null;
		if (daily != null) {
			journal = new Journal();
			journal.setId(daily.optString("id"));
			journal.setBg(daily.optString("bg"));
			journal.setType(daily.optInt("type"));
			// Only id, bg and type are read before this check, so a rejected journal does no
			// further work; e.g. type 11 returns null, type 10 is kept.
			if(journal.getType() > 10){ // 不支持的类型
				journal = null;
			}else{
				
				journal.setTitle(daily.optString("title"));
				journal.setContent(daily.optString("content"));
				journal.setIs_top(daily.optBoolean("is_top"));
				journal.setIs_praise(daily.optBoolean("is_praise"));
				journal.setCan_del(daily.optBoolean("can_del"));
				journal.setShow_type_name(daily.optString("show_type_name"));
				journal.setCan_set_top(daily.optBoolean("can_set_top"));
				journal.setCreate_time(daily.optString("create_time"));
				journal.setLink(daily.optString("link"));
				journal.setButton_text(daily.optString("button_text"));
				journal.setShow_button(daily.optBoolean("show_button"));
				journal.setIs_repond(daily.optBoolean("is_repond"));
				journal.setLink_type(daily.optString("link_type"));
				journal.setReason(daily.optString("reason"));
				journal.setComment_num(daily.optInt("comment_num"));
				journal.setPraise_num(daily.optInt("praise_num"));
		        journal.setShareUrl(daily.optString("shareUrl"));
		        
                // The goods block is set only when info_ext_arr is an object; otherwise InfoExtArr
                // stays unset.
                JSONObject infoExtArrJson = daily.optJSONObject("info_ext_arr");
                if(infoExtArrJson != null ){
                	InfoExtArr infoExtArr = new InfoExtArr();
                	infoExtArr.setGoods_link(infoExtArrJson.optString("goods_link"));
                	infoExtArr.setGoods_name(infoExtArrJson.optString("goods_name"));
                	infoExtArr.setGoods_price(infoExtArrJson.optString("goods_price"));
                	journal.setInfoExtArr(infoExtArr);
                }
				
				// Each nested parser accepts null and returns null or an empty list, so these
				// lookups need no presence checks of their own.
				GroupInfo2 groupInfo = EntityParser.parseGroupInfo2(daily.optJSONObject("group_info"));
				journal.setGroupInfo(groupInfo);
				
				SimpleUser user = EntityParser.parseSimpleUser(daily.optJSONObject("user"));
				journal.setSimpleUser(user);
				
				List<SimpleUser> atUser = EntityParser.parseSimpleUsers(daily.optJSONArray("to_uids"));
				journal.setAtUsers(atUser);
				
				List<ImageInfo> pics = EntityParser.parseImageInfos(daily.optJSONArray("pics"));
				journal.setImageInfos(pics);
				
				MagazineCover magazineCover = EntityParser.parseMagazineCover(daily.optJSONObject("journal"));
				journal.setMagazineCover(magazineCover);
				
				List<LinkInfo> links = EntityParser.parseLinkInfos(daily.optJSONArray("links"));
				journal.setLinkInfos(links);
				
				List<InfoExt> infoExts = EntityParser.parseInfoExts(daily.optJSONArray("info_ext"));
				journal.setInfoExts(infoExts);
				
				Question question = EntityParser.parseQuestion(daily.optJSONObject("question"));
				journal.setQuestion(question);
				
				
				// Picks the cover picture: type 5 takes the magazine cover's image, and every
				// other type takes the show_url of the first picture. E.g. type 3 with two
				// pictures uses pics[0]; with no pictures the pic stays unset.
				if(journal.getType() == 5){ // 杂志类型使用封面图
					if(magazineCover != null){
						journal.setPic(magazineCover.getCover());
					}
				}else{
					if(pics != null && pics.size() > 0){
						journal.setPic(pics.get(0).getShow_url());
					}
				}
			}
			
		}
		
		return journal;
	}
	

	/**
	 * 	转换图片集合
	 */
	public static List<ImageInfo> parseImageInfos(JSONArray pics) {
		// Always returns a list; elements that are not objects or that Gson cannot map are
		// dropped.
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		if (pics != null) {
			int picsLen = pics.length();
			for (int j = 0; j < picsLen; j++) {
				JSONObject pic = pics.optJSONObject(j);
				if (pic != null) {
					try {
						images.add(gson.fromJson(pic.toString(),ImageInfo.class));
					} catch (Exception e) {}
				}
			}
		}
		return images;
	}
	
	/**
	 * 	转换网页链接
	 */
	public static List<LinkInfo> parseLinkInfos(JSONArray json) {
		// Same pattern as parseImageInfos: the result is never null, and bad elements are skipped.
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		if (json != null) {
			int linkLen = json.length();
			for (int j = 0; j < linkLen; j++) {
				JSONObject link = json.optJSONObject(j);
				if (link != null) {
					try {
						links.add(gson.fromJson(link.toString(),LinkInfo.class));
					} catch (Exception e) {}
				}
			}
		}
		return links;
	}
	
	/**
	 * 	转换小贴士
	 */
	public static List<String> parseTips(JSONArray json) {
		// Despite the local names, this returns the elements as strings; absent elements become
		// "".
		List<String> links = new ArrayList<String>();
		if (json != null) {
			int linkLen = json.length();
			for (int j = 0; j < linkLen; j++) {
				links.add(json.optString(j));
			}
		}
		return links;
	}
	
	/**
	 * 	转换商品链接
	 */
	public static List<InfoExt> parseInfoExts(JSONArray json) {
		// Never returns null; elements that are not objects or fail mapping are dropped.
		List<InfoExt> links = new ArrayList<InfoExt>();
		if (json != null) {
			int linkLen = json.length();
			for (int j = 0; j < linkLen; j++) {
				JSONObject infoExt = json.optJSONObject(j);
				if (infoExt != null) {
					try {
						links.add(gson.fromJson(infoExt.toString(),InfoExt.class));
					} catch (Exception e) {}
				}
			}
		}
		return links;
	}
	
	/**
	 * 	转换杂志封面
	 * 
	 * @return null if is errors
	 */
	public static MagazineCover parseMagazineCover(JSONObject magazine) {
		// Gson failures are swallowed, so null covers both a missing cover and a malformed one.
		MagazineCover magazineCover = null;
		if (magazine != null) {
			try {
				magazineCover = gson.fromJson(magazine.toString(),MagazineCover.class);
			} catch (Exception e) {}
		}
		return magazineCover;
	}
	
	
	/**
	 * Returns null only for null input. Otherwise it maps the question and its user and answers by
	 * hand, through parseCurrentUser and parseAnswer.
	 */
	public static Question parseQuestion(JSONObject question) {
		
		if(question == null ){
			return null;
		}
		
		Question question1 = new Question();
		
		question1.setId(question.optString("id"));
		question1.setContent(question.optString("content"));
		question1.setCreate_time(question.optString("create_time"));
		
		question1.setGroup_id(question.optString("group_id"));
		// The answer count is kept as a string, as the JSON gives it, not as an int.
		question1.setAnswer_num(question.optString("answer_num"));
		
		
		JSONObject user = question.optJSONObject("user");
		
		if(user !=null ){
			CurrentUser user1 = parseCurrentUser(user);
			question1.setUser(user1);
		}
		
		
		JSONArray answers = question.optJSONArray("answers");
		
		// The answer list is set only when at least one answer exists, so an empty or missing
		// array leaves it unset.
		if(answers != null && answers.length() > 0 ){
			
			List<Answer> listAnswer = new ArrayList<Answer>();
			
			
			for (int i = 0; i < answers.length(); i++) {
				JSONObject obj = answers.optJSONObject(i);
				
				// parseAnswer returns null for a non-object element and that null is still added,
				// so list positions match the JSON array.
				Answer answer = parseAnswer(obj);
				listAnswer.add(answer);
			}
			
			question1.setListAnswer(listAnswer);
		}
			
		return question1;
		
		
	}

	private static Answer parseAnswer(JSONObject answer) {
		if(answer == null ) return null;
		
		Answer answer1 = new Answer();
		
		answer1.setId(answer.optString("id"));
		answer1.setContent(answer.optString("content"));
		answer1.setCreate_time(answer.optString("create_time"));
		
		JSONObject user = answer.optJSONObject("user");
		if(user !=null){
			CurrentUser user1 = parseCurrentUser(user);
			answer1.setUser(user1);
		}
		
		answer1.setGroup_id(answer.optString("group_id"));
		// canDel is read in camel case and defaults to false when missing.
		answer1.setCanDel(answer.optBoolean("canDel",false));
		
		return answer1;
	}

	/**
	 * 解析用户
	 */
	public static CurrentUser parseCurrentUser(JSONObject user) {
		// The argument must not be null; the first optString call would throw. parseCurrentUsers
		// and parseCommentOrPraise rely on their catch blocks to drop such entries.
		CurrentUser user1 = new CurrentUser();
		user1.setuId(user.optString("id"));
		user1.setMobile(user.optString("mobile"));
		user1.setUsername(user.optString("username"));
		user1.setAccesskey(user.optString("accesskey"));
		user1.setHead_pic(user.optString("head_pic"));
		user1.setHx_username(user.optString("hx_username"));
		user1.setHx_password(user.optString("hx_password"));
		user1.setFans_num(user.optInt("fans_num"));
		user1.setFocus_num(user.optInt("focus_num"));
		user1.setFocus_tips_num(user.optInt("focus_tips_num"));
		user1.setLike_group_num(user.optInt("like_group_num"));
		user1.setAlias_name(user.optString("alias_name"));
		user1.setSex(user.optString("sex"));
		user1.setSignature(user.optString("signature"));
		user1.setBirthday(user.optString("birthday"));
		user1.setSupercript(user.optString("superscript"));
		user1.setPf_type(user.optInt("pf_type"));
		user1.setProvince(user.optString("province"));
		user1.setCity(user.optString("city"));
		// Key names differ from setter names here: weibo_url goes to setWeiBo and head_pic_big to
		// setHead_pic_large.
		user1.setWeiBo(user.optString("weibo_url"));
		user1.setIs_new(user.optBoolean("is_new", false));
		user1.setCan_talk(user.optBoolean("can_talk", false));
		user1.setAge(user.optInt("age"));
		user1.setStar(user.optString("star"));
		user1.setHead_pic_large(user.optString("head_pic_big"));
		user1.setIsFocus(user.optBoolean("is_focus", false));
		user1.setVisit_time(user.optString("visit_time"));
		user1.setGroup_name(user.optString("group_name"));
		user1.setEmoji_str(user.optString("emoji_str"));
		user1.setEmoji(user.optInt("emoji"));
		user1.setSkill(user.optString("skill"));
		
		// The user's group comes from the flat keys group_id and is_group_owner, not from a nested
		// object, so every parsed user carries a GroupInfo with just those two fields.
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setId(user.optString("group_id"));
		groupInfo.setIs_owner(user.optBoolean("is_group_owner"));
		user1.setGroup(groupInfo);
		return user1;
	}
	
	
	/**
	 * 转换星图/精华拾遗内容
	 */
	public static List<ContentOrJournal> parseContents(JSONArray contents) {
		// The array must not be null, because length() is called outside the try. Each entry is
		// wrapped as type 1 and keeps its raw JSON text.
		List<ContentOrJournal> contentOrJournals = new ArrayList<ContentOrJournal>();
		for(int i = 0 , len = contents.length() ; i < len ; i++){
			try {
				ContentOrJournal cj = new ContentOrJournal();
				JSONObject c = contents.optJSONObject(i);
				Content c1 = EntityParser.parseContent(c);
				// parseContent returns null for android_type above 13, and such entries are
				// skipped; a null element throws inside the try and is dropped there.
				if(c1 != null){ // 解析不成功,舍弃
					cj.json = c.toString();
					cj.id =c1.getId();
					cj.content = c1;
					cj.type = 1;
					contentOrJournals.add(cj);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 解析失败,丢弃,继续解析下一个
			}
		}
		return contentOrJournals;
	}

	/**
	 * Gson maps the whole object first. Then android_type above 13 discards it; e.g. 14 returns
	 * null and 13 is kept. Otherwise nested users, group and authors are filled by the
	 * hand-written parsers, overriding whatever Gson set for them.
	 */
	public static Content parseContent(JSONObject c) {
		Content c1 = gson.fromJson(c.toString(), Content.class);
		if (c1.getAndroid_type() > 13) { // 不可用数据
			c1 = null;
		} else {
			SimpleUser user = EntityParser.parseSimpleUser(c.optJSONObject("user"));
			c1.setSimpleUser(user);
			SimpleUser rec_user = EntityParser.parseSimpleUser(c.optJSONObject("rec_user"));
			c1.setRecUser(rec_user);
			GroupInfo2 group_info2 = EntityParser.parseGroupInfo2(c.optJSONObject("group"));
			c1.setGroupInfo(group_info2);
			List<SimpleUser> authors = EntityParser.parseAuthor(c.optJSONArray("author"));
			c1.setAuthor(authors);
			// The danmu value is stored as raw text, "" when absent, for later parsing elsewhere.
			c1.setDanmuJson(c.optString("danmu"));
		}
		return c1;
	}
	
	/**
	 * Each author element wraps its user under a "user" key. Only username, cn and id are copied,
	 * and elements without that nested object are skipped.
	 */
	public static List<SimpleUser> parseAuthor(JSONArray authors) {
		List<SimpleUser> list_author = new ArrayList<SimpleUser>();
		if (authors !=null) {
			for (int i = 0; i < authors.length(); i++) {
				SimpleUser author = new SimpleUser();
				JSONObject auth = authors.optJSONObject(i);
				if (auth !=null) {
					JSONObject author_ = auth.optJSONObject("user");
					if (author_ !=null) {
						author.setUsername(author_.optString("username"));
						author.setCn(author_.optString("cn"));
						author.setId(author_.optString("id"));
						list_author.add(author);
					}
				}
			}
		}
		return list_author;
	}
	
	
	/**
	 * The argument must be non-null. Scroll items must all be objects, since a null element throws
	 * out of this method. Both lists stay unset when their keys are missing.
	 */
	public static HomeRecommendResult parseRecommendContent(JSONObject recommendContent) {
		HomeRecommendResult result = new HomeRecommendResult();
		
		JSONArray scoll = recommendContent.optJSONArray("scoll");
		List<ScrollInfo> list_scroll = new ArrayList<ScrollInfo>();
		if (scoll !=null ) {
			for (int i = 0; i < scoll.length(); i++) {
				ScrollInfo info = new ScrollInfo();
				JSONObject temp = scoll.optJSONObject(i);
				info.setId(temp.optString("id"));
				info.setType(temp.optInt("type"));
				info.setPic(temp.optString("pic"));
				// The banner's display name comes from the "title" key.
				info.setName(temp.optString("title"));
				info.setAndroid_type(temp.optInt("android_type"));
				list_scroll.add(info);
			}
			result.setScoll(list_scroll);
		}
		
		JSONArray list = recommendContent.optJSONArray("list");
		if (list !=null) {
			// parseSimpleContents returns null for an empty array, so list_content can be null
			// even when the key exists.
			List<Content> list_content = EntityParser.parseSimpleContents(list);
			result.setList_content(list_content);
		}
		return result;
	}
	
	/**
	 * Same mapping as the scroll section of parseRecommendContent, but null input returns null
	 * instead of leaving a field unset.
	 */
	public static List<ScrollInfo> parseScrollInfos(JSONArray recs) {
		if (recs == null ) {
			return null;
		}
		List<ScrollInfo> scroll = new ArrayList<ScrollInfo>();
		for (int i = 0; i < recs.length(); i++) {
			ScrollInfo info = new ScrollInfo();
			JSONObject temp = recs.optJSONObject(i);
			info.setId(temp.optString("id"));
			info.setType(temp.optInt("type"));
			info.setPic(temp.optString("pic"));
			info.setName(temp.optString("title"));
			info.setAndroid_type(temp.optInt("android_type"));
			scroll.add(info);
		}
		return scroll;
	}
	
	
	/**
	 * Null in, null out; Gson exceptions are not caught and reach the caller.
	 */
	public static List<RecContent> parseRecContents(JSONArray recs) {
		if (recs ==null) {
			return null;
		}
		return gson.fromJson(recs.toString(), new TypeToken<List<RecContent>>() {}.getType());
	}
	

	/**
	 * Returns null for null or empty input, not an empty list. Keys are renamed on the way in: str
	 * goes to content, type to content_type, time to now_time. A non-object element throws inside
	 * the try and is skipped.
	 */
	public static List<Content> parseSimpleContents(JSONArray contents) {
		List<Content> list_content = null;
		if (contents !=null && contents.length() >0) {
			list_content = new ArrayList<Content>();
			if (contents !=null) {
				for (int i = 0; i < contents.length(); i++) {
					try {
						Content content = new Content();
						JSONObject temp = contents.optJSONObject(i);
						content.setId(temp.optString("id"));
						content.setCover(temp.optString("cover"));
						content.setTitle(temp.optString("title"));
						content.setContent(temp.optString("str"));
						content.setContent_type(temp.optInt("type"));
						content.setNum(temp.optString("num"));
						content.setNow_time(temp.optString("time"));
						content.setCategory(temp.optString("category"));
						content.setTop_category(temp.optString("top_category"));
						GroupInfo2 group = parseGroupInfo2(temp.optJSONObject("group"));
						content.setGroupInfo(group);
						list_content.add(content);
					} catch (Exception e) {}
				}
			}
		}
		return list_content;
	}
	

	/**
	 * Null for null or empty input; otherwise Gson maps the whole array, and its exceptions
	 * propagate.
	 */
	public static List<RecTopic> parseRecTopics(JSONArray topics) {
		List<RecTopic> list_topic = null;
		if (topics !=null && topics.length() >0) {
			list_topic = gson.fromJson(topics.toString(), new TypeToken<List<RecTopic>>() {}.getType());
		}
		return list_topic;
	}
	
	/**
	 * Null in, null out; Gson exceptions are not caught here.
	 */
	public static RecTopic parseRecTopic(JSONObject topic) {
		RecTopic rec_topic = null;
		if (topic !=null) {
			rec_topic = gson.fromJson(topic.toString(), RecTopic.class);
		}
		return rec_topic;
	}

	/**
	 * 转换用于显示的内容
	 */
	public static List<ContentOrJournal> parseContentOrJournals(JSONArray contentOrJournals) {
		// Each element has a type: 1 means the item sits under "content", and any other value
		// means it sits under "daily". Any failure, including a missing inner object or a rejected
		// parse that returns null, drops just that element.
		List<ContentOrJournal> cjs = new ArrayList<ContentOrJournal>();
		if (contentOrJournals != null) {
			for (int i = 0, len = contentOrJournals.length(); i < len; i++) {
				try {
					ContentOrJournal cj = new ContentOrJournal();
					JSONObject contentJournal = contentOrJournals.optJSONObject(i);
					
					if (contentJournal.optInt("type") == 1) { // content 解析
						cj.type = 1;
						JSONObject content = contentJournal.optJSONObject("content");
						// A missing content object makes this toString call throw first, so the
						// entry is dropped by the catch below.
						cj.json = content.toString();
						if (content == null) {
							throw new RuntimeException("no content");
						}
						cj.content = EntityParser.parseContent(content);
						// parseContent returns null above android_type 13, and this getId call
						// then throws, so unsupported contents are dropped.
						cj.id = cj.content.getId();
					} else { // journal 解析
						cj.type = 2;
						JSONObject daily = contentJournal.optJSONObject("daily");
						cj.json = daily.toString();
						if (daily == null) {
							throw new RuntimeException("no journal");
						}
						cj.journal = EntityParser.parseJournal(daily);
						// parseJournal returns null above type 10, and this getId call then
						// throws, so unsupported journals are dropped.
						cj.id = cj.journal.getId();
					}
					cjs.add(cj);
				} catch (Exception e) {
					e.printStackTrace();
					// 解析失败,丢弃,继续解析下一个
				}
			}
		}
		return cjs;
	}
	
	
	/**
	 * The argument must not be null. Two JSON layouts are supported. If a "user" object is
	 * present, only that sender is read. Otherwise from_user, an optional to_user and nested
	 * replies are read, and replies recurse through parseComments.
	 */
	public static CommentDataInfo parseComment(JSONObject comment) {
		CommentDataInfo info = new CommentDataInfo();
		info.setId(comment.optString("id"));
		info.setUid(comment.optString("uid"));
		info.setCid(comment.optString("cid"));
		info.setParent_id(comment.optString("parent_id"));
		info.setTo_uid(comment.optString("to_uid"));
		info.setContent(comment.optString("content"));
		info.setMid(comment.optString("mid"));
		info.setCreat_time(comment.optString("create_time"));
		info.setCan_del(comment.optBoolean("can_del"));
		info.setIs_praise(comment.optBoolean("is_praise"));
		info.setPraise_num(comment.optInt("praise_num"));
		info.setReply_num(comment.optInt("reply_num"));
		
		JSONObject user = comment.optJSONObject("user");
		if (user !=null) {
			CurrentUser from_user =EntityParser.parseCurrentUser(user);
			info.setFrom_user(from_user);
		} else {
			JSONObject fromUser = comment.optJSONObject("from_user");
			// In the second layout from_user is required: if it is absent, parseCurrentUser throws
			// and the whole comment fails.
			CurrentUser from_user = EntityParser.parseCurrentUser(fromUser);
			info.setFrom_user(from_user);
			
			JSONObject toUser = comment.optJSONObject("to_user");
			if (toUser != null) {
				CurrentUser to_user = EntityParser.parseCurrentUser(toUser);
				info.setTo_user(to_user);
			}
			
			JSONArray reply = comment.optJSONArray("reply");
			if (reply !=null && reply.length() >0) {
				List<CommentDataInfo> list = EntityParser.parseComments(reply);
				info.setReply(list);
			}
		}
		return info;
	}
	
	
	
	/**
	 * Always returns a list; comments that throw, such as those missing a sender, are skipped.
	 */
	public static List<CommentDataInfo> parseComments(JSONArray reply) {
		List<CommentDataInfo> list = new ArrayList<CommentDataInfo>();
		if (reply !=null) {
			for (int i = 0; i < reply.length(); i++) {
				try {
					JSONObject comment = reply.optJSONObject(i);
					CommentDataInfo info = parseComment(comment);
					list.add(info);
				} catch (Exception e) {}
			}
		}
		return list;
	}
	

	/**
	 * 处理拾遗列表
	 */
	public static List<ContentOrJournal> parseJournals(JSONArray journals) {
		// Wraps each element as type 2 with its raw JSON. Journals that parseJournal rejects, such
		// as type above 10, return null, and the getId call then throws, so they are dropped by
		// the catch.
		List<ContentOrJournal> cjs = new ArrayList<ContentOrJournal>();
		if (journals != null) {
			for (int i = 0, len = journals.length(); i < len; i++) {
				try {
					JSONObject journal = journals.optJSONObject(i);
					ContentOrJournal contentOrJournal = new ContentOrJournal();
					contentOrJournal.type = 2;
					contentOrJournal.json = journal.toString();
					contentOrJournal.journal = EntityParser.parseJournal(journal);
					contentOrJournal.id = contentOrJournal.journal.getId();
					cjs.add(contentOrJournal);
				} catch (Exception e) {
					// 解析失败,丢弃,继续解析下一个
				}
			}
		}
		return cjs;
	}

	
	/**
	 * 处理消息
	 */
	public static List<CommentOrPraise> parseCommentOrPraise(JSONArray msgs) {
		// Builds message entries. A message without a "user" object makes parseCurrentUser throw,
		// so the message is dropped. Comment and info are optional.
		List<CommentOrPraise> cps = new ArrayList<CommentOrPraise>();
		if (msgs != null) {
			for (int i = 0, len = msgs.length(); i < len; i++) {
				JSONObject msg = msgs.optJSONObject(i);
				if (msg != null) {
					try {
						CommentOrPraise cp = new CommentOrPraise();
						// 基本数据
						cp.setType(msg.optString("type"));
						cp.setTime(msg.optString("time"));
						cp.setEmoji(msg.optInt("emoji"));
						cp.setPraise_str(msg.optString("praise_str"));
						JSONObject user = msg.optJSONObject("user");
						cp.setUser(EntityParser.parseCurrentUser(user));
						
						// 可有数据
						JSONObject comment = msg.optJSONObject("comment");
						if (comment != null) {
							cp.setComment(EntityParser.parseComment(comment));
						}
						JSONObject info = msg.optJSONObject("info");
						// An empty {} info object is treated as absent, so Info stays unset
						// instead of being an all-default object.
						if (info != null && !info.toString().equals("{}")) {
							cp.setInfo(gson.fromJson(info.toString(), CommentOrPraise.Info.class));
						}
						
						// 添加到列表
						cps.add(cp);
					} catch (Exception e) {
						// 解析失败,就忽略这一个,继续解析下一个
					}
				}
			}
		}
		return cps;
	}

	/**
	 * Null for null input, otherwise a list. An element that fails, including a non-object one, is
	 * skipped.
	 */
	public static List<Story> parseStories(JSONArray list) {
		List<Story> infos = null;
		if (list != null) {
			infos = new ArrayList<Story>();
			for (int i = 0, len = list.length(); i < len; i++) {
				
				try {
					JSONObject info = list.optJSONObject(i);
					Story info_ = EntityParser.parseStory(info);
					if (info_ != null) {
						infos.add(info_);
					}
				} catch (Exception e) {
					// 解析失败,忽略这一个,继续解析下一个
				}
			}
		}
		return infos;
	}

	public static Story parseStory(JSONObject info) {
		// Gson maps the whole object first, and then the user field is replaced by
		// parseSimpleUser's result, which is null when no "user" object exists. Null input throws.
		Story info_ = gson.fromJson(info.toString(), Story.class);
		SimpleUser simpleUser = EntityParser.parseSimpleUser(info.optJSONObject("user"));
		info_.setSimpleUser(simpleUser);
		return info_;
	}
	 /**
     * 解析小组列表
     */
    public static List<GroupInfo> parseGroupList(JSONObject group){
        List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
        try{
            // A missing or non-array "list" throws at once, and the result is empty. An element
            // that is not an object stops the loop, and the groups parsed before it are kept.
            JSONArray jsonArray = group.getJSONArray("list");
            for(int i=0;i<jsonArray.length();i++){
            	groupInfos.add(parseGroupInfo(jsonArray.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupInfos;
    }

	public static List<CurrentUser> parseCurrentUsers(
			JSONArray praise_users) {
		// Returns null rather than an empty list when the input is null or empty, or when every
		// element fails, such as non-object entries that make parseCurrentUser throw.
		List<CurrentUser> list = null;
		if (praise_users != null && praise_users.length() >0) {
			list = new ArrayList<CurrentUser>();
			for (int i = 0; i < praise_users.length(); i++) {
				try {
					CurrentUser user = EntityParser.parseCurrentUser(praise_users.optJSONObject(i));
					list.add(user);
				} catch (Exception e) {
				}
			}
			if (list.isEmpty()) {
				list = null;
			}
		}
		return list;
	}

	
    public static List<ScoreTask> parseTaskList(String tasks) {
		List<ScoreTask> task_list = null;
		// TextUtils.isEmpty treats both null and "" as empty, so both return null; Gson errors on
		// other input are not caught.
		if (TextUtils.isEmpty(tasks)) { // 任务列表为空,直接返回null
			return task_list;
		}
		task_list = gson.fromJson(tasks, new TypeToken<List<ScoreTask>>(){}.getType());
		return task_list;
	}

}
