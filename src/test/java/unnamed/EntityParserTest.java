/*
 * Parses hand-written JSON through EntityParser and checks the entities it builds. The cases cover
 * which feed items survive, how comment replies nest, which praise messages are kept, what the
 * recommend page holds when parts are absent, rank positions, task levels, and bean conversion by
 * field name. Fixtures are written with single quotes, which the array helper and several tests
 * turn into double quotes before parsing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CommentOrPraise;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.HomeRecommendResult;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.RecGroupResut;
import com.torbero.sp.entity.VersionInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The answers of the feeds, the comment screens, the praise messages, the recommend page, the rank lists
 * and the group tasks, parsed into entities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityParserTest {

    private static JSONArray array(String json) throws Exception {
        // Every single quote is replaced, so a fixture cannot hold an apostrophe inside a value.
        return new JSONArray(json.replace('\'', '"'));
    }

    @Test
    public void feedKeepsEveryPartItHasAndDropsWhatItCannotShow() throws Exception {
        List<ContentOrJournal> feed = EntityParser.parseContentOrJournals(array("["
                + "{'type':1,'content':{'id':'c1','title':'song','android_type':12}},"
                + "{'type':2,'daily':{'id':'d1','type':1,'content':'hi','comment_num':3,"
                + "  'pics':[{'show_url':'s1','url':'u1','ext':'gif'},{'show_url':'s2'}],"
                + "  'user':{'id':'7','username':'ann'},'group_info':{'id':'g1','name':'club'},"
                + "  'to_uids':[{'id':'8'},{'id':'9'}],"
                + "  'question':{'id':'q1','answer_num':'1','answers':[{'id':'a1','content':'yes','user':{'id':'5'}}]}}},"
                + "{'type':2,'daily':{'id':'d2','type':5,'journal':{'id':'m1','cover':'mc'},'pics':[{'show_url':'s3'}]}},"
                + "{'type':2,'daily':{'id':'d3','type':6}},"
                + "{'type':2,'daily':{'id':'d4','type':11}},"
                + "{'type':2},"
                + "{'type':1,'content':{'id':'c2','android_type':14}}]"));

        // Of the seven entries, the four kept are c1, d1, d2 and d3. Dropped are d4 with daily
        // type 11, the type 2 entry without a daily, and c2 with android_type 14.
        assertEquals(4, feed.size());
        assertEquals("c1", feed.get(0).content.getId());
        assertEquals(12, feed.get(0).content.getAndroid_type());

        Journal full = feed.get(1).journal;
        assertEquals("d1", feed.get(1).id);
        // The daily's own type, 1, becomes the journal's android_type.
        assertEquals(1, full.getAndroid_type());
        // The journal's picture is the show_url of its first pic.
        assertEquals("s1", full.getPic());
        // Only the pic with ext "gif" counts as a gif; the second pic has no ext at all.
        assertTrue(full.getImageInfos().get(0).isGif());
        assertFalse(full.getImageInfos().get(1).isGif());
        assertEquals("ann", full.getSimpleUser().getUsername());
        assertEquals("club", full.getGroupInfo().getName());
        // Each of the two to_uids entries becomes one at-user.
        assertEquals(2, full.getAtUsers().size());
        assertEquals("yes", full.getQuestion().getListAnswer().get(0).getContent());
        // Answers are parsed down to their user, whose id lands in uId.
        assertEquals("5", full.getQuestion().getListAnswer().get(0).getUser().getuId());

        Journal magazine = feed.get(2).journal;
        assertEquals(5, magazine.getAndroid_type());
        // For daily type 5 the picture comes from the journal's cover, "mc", and not from the pic
        // "s3".
        assertEquals("mc", magazine.getPic());

        Journal bare = feed.get(3).journal;
        assertEquals(6, bare.getAndroid_type());
        // With no pics, user, question or journal, those fields stay null while the image list is
        // empty rather than null.
        assertNull(bare.getPic());
        assertNull(bare.getQuestion());
        assertNull(bare.getMagazineCover());
        assertTrue(bare.getImageInfos().isEmpty());
        assertNull(bare.getSimpleUser());
    }

    @Test
    public void commentThreadsNestTheirRepliesAndReplyUsers() throws Exception {
        List<CommentDataInfo> comments = EntityParser.parseComments(array("["
                + "{'id':'1','content':'top','can_del':true,'reply_num':2,'from_user':{'id':'7'},'to_user':{'id':'8'},"
                + "  'reply':[{'id':'2','from_user':{'id':'8'},'to_user':{'id':'7'},"
                + "            'reply':[{'id':'3','from_user':{'id':'7'},'to_user':{'id':'8'}}]}]},"
                + "{'id':'4','user':{'id':'9'},'reply':[{'id':'5','from_user':{'id':'1'}}]}]"));

        CommentDataInfo top = comments.get(0);
        assertTrue(top.isCan_del());
        assertEquals(2, top.getReply_num());
        assertEquals("8", top.getTo_user().getuId());
        CommentDataInfo reply = top.getReply().get(0);
        // Replies are parsed with the same rules at every depth: the second-level reply keeps its
        // own to_user and the third-level reply with id "3".
        assertEquals("7", reply.getTo_user().getuId());
        assertEquals("3", reply.getReply().get(0).getId());

        CommentDataInfo story = comments.get(1);
        // This comment carries "user" instead of "from_user", and its id still ends up in
        // from_user.
        assertEquals("9", story.getFrom_user().getuId());
        assertNull(story.getTo_user());
        // Although this comment has a reply array, getReply stays null for it.
        assertNull(story.getReply());
    }

    @Test
    public void praiseMessagesNeedAUserAndTakeInfoOnlyWhenItHasFields() throws Exception {
        List<CommentOrPraise> messages = EntityParser.parseCommentOrPraise(array("["
                + "{'type':'1','user':{'id':'7'},'comment':{'id':'c','content':'nice','user':{'id':'7'}},"
                + "  'info':{'id':'i1','title':'t','pic':'p','journal_id':'j','module':'2'}},"
                + "{'type':'2','emoji':3,'user':{'id':'8'},'info':{}},"
                + "{'type':'3'}]"));

        // The type "3" message has no user, so only two of the three are kept.
        assertEquals(2, messages.size());
        assertEquals("nice", messages.get(0).getComment().getContent());
        assertEquals("j", messages.get(0).getInfo().getJournal_id());
        assertEquals("2", messages.get(0).getInfo().getModule());
        assertEquals(3, messages.get(1).getEmoji());
        // An empty info object gives null info, while one with fields is kept whole.
        assertNull(messages.get(1).getInfo());
        assertNull(messages.get(1).getComment());
    }

    @Test
    public void recommendPageTakesBannersAndContentsWhenPresent() throws Exception {
        HomeRecommendResult full = EntityParser.parseRecommendContent(new JSONObject(
                ("{'scoll':[{'id':'s','type':2,'pic':'p','title':'banner','android_type':3}],"
                + "'list':[{'id':'c','str':'text','type':4,'group':{'id':'g','name':'club'}}]}").replace('\'', '"')));
        // The banner's title is read into name.
        assertEquals("banner", full.getScoll().get(0).getName());
        assertEquals(3, full.getScoll().get(0).getAndroid_type());
        // A list item's "str" becomes its content.
        assertEquals("text", full.getList_content().get(0).getContent());
        assertEquals("club", full.getList_content().get(0).getGroupInfo().getName());

        // A missing scoll and an empty list both come back as null.
        HomeRecommendResult bare = EntityParser.parseRecommendContent(new JSONObject("{\"list\":[]}"));
        assertNull(bare.getScoll());
        assertNull(bare.getList_content());
        // An empty topic array gives null, not an empty list.
        assertNull(EntityParser.parseRecTopics(new JSONArray()));
    }

    @Test
    public void rankListsNumberTheirGroupsAndTaskGroupsCarryTheirLevel() throws Exception {
        List<GroupInfo2> ranks = EntityParser.parseGroupInfo2s(array(
                "[{'id':'a','name':'first','exp':90,'week_exp':'12','is_orange':true},{'id':'b','my_group':true,'ranking':'5'}]"));
        // position is the item's index in the array: 0 and 1.
        assertEquals(0, ranks.get(0).position);
        assertEquals(1, ranks.get(1).position);
        assertEquals(90, ranks.get(0).getExp());
        assertEquals("12", ranks.get(0).getWeek_exp());
        assertTrue(ranks.get(0).is_orange());
        // A missing is_orange reads as false.
        assertFalse(ranks.get(1).is_orange());
        assertTrue(ranks.get(1).isMy_group());
        assertEquals("5", ranks.get(1).getRanking());
        // A null array gives null back.
        assertNull(EntityParser.parseGroupInfo2s(null));

        GroupInfo2 task = EntityParser.parseGroupInfo2(new JSONObject(
                "{\"id\":\"g\",\"exp\":260,\"money\":15,\"level_percent\":40,\"new_level\":3,\"next_level\":\"4\","
                + "\"now_level_exp\":200,\"next_level_exp\":400}"));
        assertEquals(260, task.getExp());
        assertEquals(15, task.getMoney());
        assertEquals(40, task.getLevel_percent());
        assertEquals(3, task.getNew_level());
        assertEquals("4", task.getNext_level());
        assertEquals(200, task.getNow_level_exp());
        assertEquals(400, task.getNext_level_exp());
    }

    @Test
    public void convertedAnswersFillTheBeansByTheAnswersNames() throws Exception {
        // parseSimple fills the bean by the JSON field names, nested lists included.
        RecGroupResut groups = EntityParser.parseSimple(("{'flag':1,'cover':'c','intro':'i','last_id':'9','have_next':true,"
                + "'list':[{'id':'g','name':'club','member_num':12,'is_like':true,'works':[{'id':'w','cover':'wc'}]}]}")
                .replace('\'', '"'), RecGroupResut.class);
        assertEquals(1, groups.getFlag());
        assertTrue(groups.isHave_next());
        assertEquals("9", groups.getLast_id());
        Item group = groups.getList().get(0);
        // The number 12 in member_num is read back as the string "12".
        assertEquals("12", group.getMember_num());
        assertTrue(group.is_like());
        assertEquals("wc", group.getWorks().get(0).getCover());

        // Malformed input "{" yields null rather than an exception.
        List<Item> none = EntityParser.parseSimpleList("{", new TypeToken<List<Item>>() {}.getType());
        assertNull(none);

        VersionInfo version = EntityParser.parseSimple(
                "{\"version\":7,\"version_num\":\"1.2.0\",\"down_url\":\"http://d\",\"size\":\"3M\"}", VersionInfo.class);
        // The key "version" fills what getVersion_num returns and "version_num" fills getVersion,
        // so these getters do not match the keys by name; "down_url" fills getDownload_url.
        assertEquals(7, version.getVersion_num());
        assertEquals("1.2.0", version.getVersion());
        assertEquals("http://d", version.getDownload_url());
    }

    @Test
    public void aCommentAnsweringNobodyIsKept() throws Exception {
        // A comment with no to_user field is still kept, with a null to_user.
        List<CommentDataInfo> comments = EntityParser.parseComments(array("[{'id':'1','content':'top','from_user':{'id':'7'}}]"));
        assertEquals(1, comments.size());
        assertNull(comments.get(0).getTo_user());
    }
}
