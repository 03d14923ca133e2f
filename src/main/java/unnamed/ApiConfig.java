/*
 * Server endpoint URLs. Each one is API_BASE plus a query naming a module and an action.
 */
package unnamed;

/**
 * 接口地址: API_BASE + "?m=模块&a=方法", 调用方再接 "&参数=值" 与签名
 */
public class ApiConfig {
    /** 服务器地址, 可用系统属性 superpower.api.base 指定 */
    public static final String API_BASE = System.getProperty("superpower.api.base", "http://api.example/");

    /**
     * Every constant already ends with a query string, so callers add their own parameters with
     * "&", never "?". For example, TAG_DETAIL_URL + "&id=5" produces "...?m=Tag&a=detail&id=5".
     */
    public static final String TAG_DETAIL_URL = API_BASE + "?m=Tag&a=detail";
    public static final String TAG_MORE_URL = API_BASE + "?m=Tag&a=more";
    public static final String FOLLOW_TAG_URL = API_BASE + "?m=Tag&a=follow";
    public static final String URL_USER_GROUPS = API_BASE + "?m=User&a=groups";
    public static final String URL_USER_TRENDS = API_BASE + "?m=User&a=trends";
    public static final String REC_GROUPS_URL = API_BASE + "?m=Rec&a=groups";
    public static final String REC_MAGAZINES_URL = API_BASE + "?m=Rec&a=magazines";
    public static final String HOME_RECOMMEND_URL = API_BASE + "?m=Rec&a=homeList";
    public static final String RECOMMEND_LIST_URL = API_BASE + "?m=Rec&a=list";
    public static final String URL_ATTENTION_CONTENTS = API_BASE + "?m=Attention&a=contents";
    public static final String URL_ATTENTION_JOURNALS = API_BASE + "?m=Attention&a=journals";
    public static final String JOURNAL_DETAIL = API_BASE + "?m=Daily&a=detail";
    public static final String DELETE_JOURNAL = API_BASE + "?m=Daily&a=delete";
    public static final String TOGGLE_TOP = API_BASE + "?m=Daily&a=setTop";
    public static final String PRAISE_JOURNAL = API_BASE + "?m=Praise&a=toggle";
    public static final String COMMENT_LIST = API_BASE + "?m=Comment&a=list";
    public static final String ADD_COMMENT = API_BASE + "?m=Comment&a=add";
    public static final String DELETE_COMMENT = API_BASE + "?m=Comment&a=delete";
    public static final String REPORT_COMMENT = API_BASE + "?m=Comment&a=report";
}
