/*
 * Gathers app-wide constants in one class: shared-preference names and keys, ID prefixes,
 * page-origin tags, group role names, third-party platform identifiers, activity request codes,
 * numeric action and type codes, an emoticon list and a default icon. Every field is public and
 * static. All but unreadCount, pendingCount, EMOTICONS and DEFAULT_ICONS are final, so code
 * anywhere in the process can change those four.
 */
package unnamed;

import com.torbero.superpower.R;

public class AppConstants {
    /**
     * Preference file name, followed by key strings. Keys are plain text, so changing a key's text
     * makes values already saved under the old text unreachable through it.
     */
    public final static String SETTING_PREF_NAME = "preferences_setting";
    public final static String IS_FIRST_PREF_KEY = "preferences_is_first";
    public final static String SESSION_USERS_PREF_KEY = "preferences_session_users";
    public final static String SETTING_MSG_PREF_KEY = "preferences_setting_msg";
    public final static String SETTING_GUIDE_PREF_KEY = "preferences_setting_guide";
    public final static String FAMILY_SLOGAN =  "we are family";
    /**
     * Prefixes for building ID strings; for example, USER_ID_PREFIX followed by 42 gives
     * userId_42.
     */
    public final static String USER_ID_PREFIX = "userId_";
    public final static String GROUP_ID_PREFIX= "groupId_";
    public final static String APP_SECRET= "YOUR_APP_SECRET";

    public final static String MESSAGE_INFO_KEY= "meg_info";
    public final static String SUPER_STORAGE_COUNT_KEY= "super_storage_count";



    /**
     * Origin tags named after pages and square categories. Each holds a distinct text, so
     * comparing them with equals tells them apart.
     */
    public final static String FROM_HOME_PAGE = "fromHomePage";
    public final static String FROM_SUBJECT_LIST= "fromSubjectList";

    public final static String FROM_SQUARE_NEWEST = "fromSquareNewest";
    public final static String FROM_SQUARE_COS = "fromSquareCOS";
    public final static String FROM_SQUARE_DANCING = "fromSquareDancing";
    public final static String FROM_SQUARE_VOICE = "fromSquareVoice";
    public final static String FROM_SQUARE_ELSE = "fromSquareElse";

    public final static String FROM_ATTENTION_MASTER_PIECE = "fromAttentionMasterPiece";
    public final static String FROM_ATTENTION_JOURNAL = "fromAttentionJounal";
    public final static String FROM_TOPIC = "fromTopic";
    public final static String FROM_GROUP_PAGE = "fromGroupPage";
    public final static String FROM_USER_PAGE = "fromUserPage";

    /**
     * Role names, one for a group's owner and one for an ordinary member.
     */
    public static final String GROUP_CREATER_TYPE = "groupOwner";
    public static final String GROUP_MEMBER_TYPE = "groupMember";

    /**
     * Application identifiers and keys for the QQ, WeChat and Weibo SDK integrations, with the
     * redirect address used in Weibo's OAuth 2 flow.
     */
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public final static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public final static String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    public final static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public final static String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public final static String FOLLOW_OFFICIAL_WEIBO_PREF_KEY = "follow_app_official_microblog";
    /**
     * Key strings named for version update handling; like the preference keys above, they are
     * compared only by their exact text.
     */
    public final static String NEW_VERSION_CODE_KEY = "new_version_code";
    public final static String IGNORE_VERSION_CODE_KEY = "ignore_version_code";
    public final static String IS_IGNORE_KEY = "is_ignore";
    public final static String IS_DOWNLOADING_KEY = "is_downloading";

    /**
     * Mutable counters shared across the whole process, starting at zero. Nothing here
     * synchronizes them, so updates from several threads need outside coordination.
     */
    public static int unreadCount = 0;
    public static int pendingCount = 0;


    /**
     * Request codes for activity results. Each numbered constant's value matches the digits in its
     * name, and the two _ALT constants repeat 108 and 122.
     */
    public final static int DEFAULT_REQUEST_CODE = 10000;

    public final static int REQUEST_CODE_101 = 101;
    public final static int REQUEST_CODE_102 = 102;

    public final static int REQUEST_CODE_106 = 106;
    public final static int REQUEST_CODE_107 = 107;

    public final static int REQUEST_CODE_108 = 108;
    public final static int REQUEST_CODE_108_ALT = 108;
    public final static int REQUEST_CODE_109 = 109;
    public final static int REQUEST_CODE_110 = 110;
    public final static int REQUEST_CODE_111111 = 111111;
    public final static int REQUEST_CODE_11112 = 11112;
    public final static int REQUEST_CODE_112 = 112;
    public final static int REQUEST_CODE_113 = 113;
    public final static int REQUEST_CODE_1113 = 1113;
    public final static int REQUEST_CODE_114 = 114;
    public final static int REQUEST_CODE_1115 = 1115;
    public final static int REQUEST_CODE_115 = 115;
    public final static int REQUEST_CODE_116 = 116;
    public final static int REQUEST_CODE_117 = 117;
    public final static int REQUEST_CODE_1117 = 1117;
    public final static int REQUEST_CODE_118 = 118;
    public final static int REQUEST_CODE_119 = 119;
    public final static int REQUEST_CODE_120 = 120;
    public final static int REQUEST_CODE_121 = 121;
    public final static int REQUEST_CODE_122 = 122;
    public final static int REQUEST_CODE_1222 = 1222;
    public final static int REQUEST_CODE_1224 = 1224;
    public final static int REQUEST_CODE_1223= 1223;
    public final static int REQUEST_CODE_12233= 12233;
    public final static int REQUEST_CODE_12333= 12333;

    public final static int REQUEST_CODE_123 = 123;

    public final static int REQUEST_CODE_122_ALT = 122;
    public final static int REQUEST_CODE_124 = 124;
    public final static int REQUEST_CODE_125 = 125;
    public final static int REQUEST_CODE_126 = 126;
    public final static int REQUEST_CODE_127 = 127;
    public final static int REQUEST_CODE_128 = 128;
    public final static int REQUEST_CODE_129 = 129;
    public final static int REQUEST_CODE_130 = 130;
    public final static int REQUEST_CODE_131 = 131;
    public final static int REQUEST_CODE_132 = 132;
    public final static int REQUEST_CODE_139 = 139;
    public final static int REQUEST_CODE_1313 = 1313;
    public final static int REQUEST_CODE_200 = 200;
    public final static int REQUEST_CODE_222 = 222;
    public final static int REQUEST_CODE_223 = 223;
    public final static int REQUEST_CODE_225 = 225;
    public final static int REQUEST_CODE_224 = 224;
    public final static int REQUEST_CODE_226 = 226;
    public final static int REQUEST_CODE_227 = 227;
    public final static int REQUEST_CODE_228 = 228;
    public final static int REQUEST_CODE_201 = 201;
    public final static int REQUEST_CODE_1000 = 1000;
    /**
     * Request code for share results, much larger than the other request codes.
     */
    public static final int SHARE_REQUEST_CODE = 55545545;




    /**
     * Small integer codes. The ACTION_ and TYPE_ constants are named by their number words, and
     * the CODE_ constants carry their digits in the name.
     */
    public final static int ACTION_ONE = 1;
    public final static int ACTION_TWO = 2;
    public final static int ACTION_TWELVE = 12;
    public final static int CODE_3333333 = 3333333;
    public final static int CODE_22222222 = 22222222;
    public final static int CODE_2323 = 2323;




    public final static int ACTION_THREE = 3;
    public final static int ACTION_FOUR = 4;
    public final static int ACTION_FIVE = 5;
    public final static int TYPE_SIX = 6;
    public final static int TYPE_SEVEN = 7;
    public final static int ACTION_EIGHT = 8;




    /**
     * Fixed list of emoticon texts, some written with Unicode escapes. The array is not final, so
     * both its contents and the reference can be changed at run time.
     */
    public static String[] EMOTICONS = {"→_→", "-0-", "- -", "-。-", "-3-", "O.O", "QAQ", "T-T", "> <",">w<", "+.+", "^ ^", "・ω・", "●_●", "(･_･)","( -_-)", "ヾ(_ _)ﾉ", "＼(^ω^＼", "(⊂●⊃＿⊂●⊃)","（<・>＿<・>）", "_ _√( ╯ε╰ )好矮", "<(-\u273f-)>","(°へ°)", "_(XD」∠)▇▇_", "◎▽◎", "\u00b7\u0645\u0640\u00b7", "(*ω<)❤","》_《", "→ω→", "（X︹X）ノ\u2544", "Θ︵Θ☞你走！","ヘ(A∪Aヘ)", "（-\u2035L\u2032-）"};
    /**
     * A single drawable resource ID from the app's R class, held in an array so callers can index
     * it, as in DEFAULT_ICONS[0].
     */
    public static int[] DEFAULT_ICONS = {R.drawable.item_default};

}
