/*
 * Sets up the app process and keeps the signed-in user's data in one place. onCreate fills shared
 * static fields, starts location updates and starts the chat SDK in the main process only. It
 * reads the version and channel, derives a device id, restores the saved user and re-registers
 * that user's push tags, then loads hot patches. Most other methods change the static currentUser
 * and then commit the matching keys to the private "preferences_setting" file, so memory and disk
 * stay in step. A separate "cheer_last_day" file holds a daily counter that is reset when its
 * stored date is not today.
 */
package com.torbero.superpower;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import unnamed.ActivityStackManager;
import unnamed.ImageLoader;
import unnamed.FileUtils;
import unnamed.EntityParser;
import com.android.volley.RequestQueue;
import unnamed.UrlUtils;
import unnamed.PatchManager;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide state lives mostly in static fields, so any code can read it through the class
 * without a reference. The one instance is kept in instance for callers that need Context methods
 * such as getSharedPreferences.
 */
public class SuperPowerApplication extends Application {
    /**
     * Created at the end of initUserAndPush. It stays null until onCreate has run that step.
     */
    public RequestQueue requestQueue;
    /**
     * In-memory copy of the signed-in user, or null when no uid is stored. Update methods here
     * change it first and then write its values back to "preferences_setting".
     */
    public static CurrentUser currentUser;
    /**
     * Set as the first step of onCreate. getInstance returns null if called before that.
     */
    private static SuperPowerApplication instance;
    /**
     * Filled by readDeviceId during startup, with a "mac_" or "uuid_" prefix when the telephony id
     * is missing.
     */
    public static String deviceId;
    public static String sessionId;
    public static Context appContext;
    public static String channelName;
    public static int versionCode = 0;
    public static String versionName = "";
    public static String appName;
    public static boolean initialized = false;
    /**
     * Built when the class loads, but its onInit runs only from initHxSdk in the main process. The
     * contact-list methods and logout still go through it in every process.
     */
    public static DemoHXSDKHelper hxSdkHelper = new DemoHXSDKHelper();
    /**
     * Stays 0 until setmScreenDensity is called. Code that divides by it must run after that call.
     */
    public static float screenDensity = 0f;
    public static boolean hasSavedUser = false;
    public static PatchManager patchManager;
    public static String encodedChannelName;
    public static String ipAddress = "";
    public static String lastIpAddress = "";
    /**
     * Assigned in initUserAndPush and not in a constructor. Every method that uses it, including
     * readDeviceId and initPatch, must run after that point in onCreate.
     */
    private SharedPreferences preferences;

    /** 百度定位相关*/
    public static LocationClient locationClient;
    /**
     * Created and stored in initLocation, but no other method here calls it.
     */
    public static GeofenceClient geofenceClient;
    /**
     * Kept in a static field so the registered listener stays reachable while the location client
     * runs.
     */
    public static BdLocationReceiver locationListener;
    /**
     * Copies city, province and country from each location update into the static fields below.
     * They are written only when an update arrives.
     */
    static class BdLocationReceiver implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            // String.valueOf takes the Object overload here, so a null city is stored as the text
            // "null" and not as a null reference.
            city = String.valueOf(location.getCity());
            province = String.valueOf(location.getProvince());
            country = String.valueOf(location.getCountry());
        }
    }
    /**
     * Read only when initLocation builds its options. Changing this or coorType later has no
     * effect until initLocation runs again.
     */
    public static LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    public static String coorType = "gcj02";
    /**
     * Placeholder value for province, city and country until the first location callback replaces
     * it.
     */
    public static String province= "地球";
    public static String city = "地球";
    public static String country = "地球";

    /**快速得到单例*/
    public static SuperPowerApplication getInstance(){
        // Returns the instance stored in onCreate, or null before the Application has been
        // created.
        return instance;
    }
    @Override
    public void onCreate() {
        // The order below matters. appContext must be set before initLocation, which builds its
        // clients from it, and initUserAndPush must come before initPatch, because it assigns
        // preferences and versionCode.
        super.onCreate();
        instance = this;
        appName = getString(R.string.app_name);
        // The image loader is set up with the library's default configuration before any other
        // step of startup runs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        appContext = this;
        initLocation(); //初始化百度定位
        initHxSdk();
        // 初始化用户等
        initUserAndPush();
        // 初始化热更新
        initPatch();
    }
    /** 初始化热更新 */
    private void initPatch(){
        // Steps run init, then loadPatch, then the cleanup check. Passing versionCode as a string
        // ties the patch store to the build read in initUserAndPush. If that read failed,
        // versionCode is still 0.
        patchManager = new PatchManager(appContext);
        patchManager.init(versionCode+"");
        patchManager.loadPatch();
    	// Clears patches only when a patch version was recorded (nonzero) and the installed build
    	// is newer. For example, stored 12 and versionCode 13 removes them, while stored 0 or
    	// stored 13 keeps them. A zero stored value means no cleanup runs.
    	if (preferences.getInt("current_patch_version",0)!=0&&versionCode > preferences.getInt("current_patch_version",0)){
    		patchManager.removeAllPatch();
    	}
    	
    }
    /** 初始化地址 */
    public static void initIPAddress(String ip){
    	// Sets the static address only. lastIpAddress is not touched here.
    	ipAddress = ip;
    }
    /** 初始化百度定位*/
    public static void initLocation(){
        //得到定位客户端
        locationClient = new LocationClient(appContext);
        //创建监听器
        locationListener  = new BdLocationReceiver();
        //注册监听器
        locationClient.registerLocationListener(locationListener);
        // 初始化地理围栏
        geofenceClient = new GeofenceClient(appContext);
        // 配置定位检测规则
        LocationClientOption option = new LocationClientOption(); //不写也有默认值
        //设置定位精度
        option.setLocationMode(locationMode);
        //设置返回经纬度坐标类型
        option.setCoorType(coorType);
        //设置是否需要地址信息
        option.setIsNeedAddress(true);
        //设置客户端
        locationClient.setLocOption(option);
        //开启
        locationClient.start();
    }
    /** 初始化环信SDK */
    private void initHxSdk(){
        // onCreate runs once in every process of the app. The chat SDK is set up only when this
        // process's name equals the package name, so secondary processes skip it.
        int pid = android.os.Process.myPid();
        // Returns null if this pid is not found or if the lookup inside getProcessName throws. In
        // that case the name check below fails and the SDK is not set up.
        String processAppName = getProcessName(pid);
        if(processAppName != null && processAppName.equalsIgnoreCase("com.torbero.superpower")){
            hxSdkHelper.onInit(this);
        }
    }
    /** 给静态screenDensity变量赋值*/
    public static void setmScreenDensity(float mDensity) {
        // Only assigns the value. Nothing here reads the display metrics, so the caller has to
        // supply the density.
        screenDensity = mDensity;
    }
    /** 初始化用户及推送*/
    private void initUserAndPush(){
        // 获取版本号
        try {
            // versionCode is read first so that a later failure in this try block, such as missing
            // meta-data or a null channel name, still leaves it set. The first exception skips the
            // rest of the block, and the fields after it keep their earlier values.
            versionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
            versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, info.metaData is null. The call then
            // throws, the catch below handles it, and channelName and encodedChannelName stay
            // null.
            channelName = info.metaData.getString("BaiduMobAd_CHANNEL");
            encodedChannelName = URLEncoder.encode(channelName,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be assigned before readDeviceId and initSavedUser, since both read from this file.
        preferences = getSharedPreferences("preferences_setting", MODE_PRIVATE);
        deviceId = readDeviceId();
        // 获取保存的用户
        currentUser = initSavedUser();
        if (currentUser != null) {
            // 删除旧标签
            List<String> fav_del_tags = new ArrayList<String>();

            // Every tag this app may have set is removed, so a change between owner and member, or
            // a new group id, leaves no stale tag behind before the new set is sent.
            fav_del_tags.add("userId_" + currentUser.getuId());

            fav_del_tags.add("groupMember");
            fav_del_tags.add("groupOwner");
            fav_del_tags.add("groupId_"+currentUser.getGroup().getId());


            PushManager.delTags(SuperPowerApplication.appContext,fav_del_tags);
        }

        // 生成群标签和用户标签
        if (currentUser != null) {
        // Tags are built from the restored user. For example, uid 42 as owner of group 7 gives
        // "userId_42", "groupOwner" and "groupId_7".
        List<String> fav_tags = new ArrayList<String>();
        fav_tags.add("userId_" + currentUser.getuId());

        // setTags is called only inside this branch. A user with have_group false ends up with the
        // old tags deleted and no new tags set here.
        if (currentUser.isHave_group()) {

            if(currentUser.getGroup().isIs_owner()){
                fav_tags.add("groupOwner");
            }else{
                fav_tags.add("groupMember");
            }
            fav_tags.add("groupId_"+currentUser.getGroup().getId());
            PushManager.setTags(SuperPowerApplication.appContext, fav_tags);
        }
        }


        // 创建请求队列
        requestQueue = Volley.newRequestQueue(this);
    }
    /** 获取请求队列*/
    public RequestQueue getRequestQueue() {
        // Null until initUserAndPush has finished during onCreate.
        return requestQueue;
    }
    /** 获得版本名 */
    public void getVersionName() throws Exception{
        // 获取packagemanager实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Refreshes the static versionName. A failed package lookup is passed to the caller
        // instead of being caught.
        versionName = packInfo.versionName;
    }
    /** 获取设备id */
    private String readDeviceId(){
        // Tries three sources in order: the telephony device id, then the Wi-Fi MAC with a "mac_"
        // prefix, then a stored or newly generated id with a "uuid_" prefix. Each step is used
        // only if the one before gave nothing.
        String uID = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Any exception here, for example a refused permission, is caught and leaves uID null,
            // so the fallback below runs.
            uID = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 针对无SIM卡设备
            if (uID == null|| uID.equals("")) {
                WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                String mac = wm.getConnectionInfo().getMacAddress();
                // 针对无WIFI的设备
                if (mac == null || mac.equals("") || mac.equals("02:00:00:00:00:00")) {
                    uID = preferences.getString("device_id", null);
                    if (uID == null) {
                        uID = "uuid_" + UUID.randomUUID().toString();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("device_id", uID);
                        editor.commit();
                    }
                }else {
                    // For example, MAC "aa:bb:cc:dd:ee:ff" gives "mac_aa:bb:cc:dd:ee:ff". This
                    // value is not saved, so it is read again on every start.
                    uID = "mac_" + mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception hit the Wi-Fi step, uID is still null here, and null is what this method
        // returns.
        Log.w("test", "deviceID:"+uID);
        return uID;
    }
    /** 编辑群资料*/
    public void updataEditMsg(String group_title ,String group_intro,String group_logo,String superscript){
        // Requires the current user to hold a group. After clearUserGroup or logout, getGroup()
        // returns null and the setters below would throw.
        if(currentUser != null){
            GroupInfo group = currentUser.getGroup();
            group.setName(group_title);
            group.setLogo(group_logo);
            group.setIntro(group_intro);
            group.setSupercript(superscript);
            currentUser.setGroup(group);
            // Only these four group keys are written. The other group fields keep their stored
            // values.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("group_name", group.getName());
            editor.putString("group_logo",group.getLogo());
            editor.putString("group_intro", group.getIntro());
            editor.putString("group_superscript",group.getSupercript());
            editor.commit();
        }
    }
    /** 更新用户信息*/
    public void updataCurrentUserInfo(CurrentUser user){
        // Does nothing when there is no signed-in user or no source user. Fields are copied one by
        // one onto the existing object, so other code holding the same currentUser reference sees
        // the changes.
        if(currentUser == null || user == null){
            return;
        }
        currentUser.setMobile(user.getMobile());
        currentUser.setUsername(user.getUsername());
        currentUser.setHx_username(user.getHx_username());
        currentUser.setHead_pic(user.getHead_pic());
        currentUser.setFocus_num(user.getFocus_num());
        currentUser.setFans_num(user.getFans_num());
        currentUser.setLike_group_num(user.getLike_group_num());
        currentUser.setAlias_name(user.getAlias_name());
        currentUser.setSex(user.getSex());
        currentUser.setSignature(user.getSignature());
        currentUser.setBirthday(user.getBirthday());
        currentUser.setSupercript(user.getSupercript());

        currentUser.setPf_type(user.getPf_type());
        currentUser.setIs_member(user.isIs_member());
        currentUser.setProvince(user.getProvince());
        currentUser.setCity(user.getCity());
        currentUser.setWeiBo(user.getWeiBo());
        currentUser.setIs_new(user.isIs_new());
        currentUser.setCan_talk(user.isCan_talk());
        currentUser.setAge(user.getAge());
        currentUser.setStar(user.getStar());
        currentUser.setHead_pic_large(user.getHead_pic_large());
        currentUser.setIs_owner(user.isIs_owner());
        currentUser.setIsFocus(user.isFocus());


        SharedPreferences.Editor editor = preferences.edit();
        // The group gets only its id and owner flag updated, and only when both sides have a
        // group. Its other fields in memory and on disk stay as they were.
        GroupInfo currentGroup = currentUser.getGroup();
        GroupInfo group = user.getGroup();
        if (currentGroup != null && group != null) {
            currentGroup.setId(group.getId());  //只会更改更新经常改变的字段
            currentGroup.setIs_owner(group.isIs_owner());
            editor.putString("group_id", group.getId());
            editor.putBoolean("group_is_owner", group.isIs_owner());
        }
        editor.putString("mobile", currentUser.getMobile());
        editor.putString("username", currentUser.getUsername());
        editor.putString("head_pic", currentUser.getHead_pic());
        editor.putString("head_pic_large", currentUser.getHead_pic_large());
        editor.putString("hx_username", currentUser.getHx_username());
        // hx_password and deal_type are not copied from user above, so the values written here are
        // the ones already held in currentUser.
        editor.putString("hx_password", currentUser.getHx_password());
        editor.putInt("fans_num", currentUser.getFans_num());
        editor.putInt("focus_num", currentUser.getFocus_num());
        editor.putInt("like_group_num", currentUser.getLike_group_num());
        editor.putString("alias_name", currentUser.getAlias_name());
        editor.putString("deal_type", currentUser.getDeal_type());
        editor.putString("sex", currentUser.getSex());
        editor.putString("signature", currentUser.getSignature());
        editor.putString("birthday", currentUser.getBirthday());
        editor.putBoolean("is_new", currentUser.isIs_new());
        editor.putString("user_province",currentUser.getProvince());
        editor.putString("user_city", currentUser.getCity());
        editor.putString("weibo_url",currentUser.getWeiBo());
        editor.putBoolean("can_talk",currentUser.isCan_talk());
        editor.putString("supercript",currentUser.getSupercript());
        editor.putString("star",currentUser.getStar());
        editor.putInt("age",currentUser.getAge());
        editor.commit();
    }
    /** 编辑群资料 */
    public void updataEditGroupMsg(String group_title ,String group_intro,String group_logo,String group_logo_big, String province, String city ,String short_intro,String weiBo, String pNum, String bTime){
        if(currentUser != null){
            GroupInfo group = currentUser.getGroup();
            // Same precondition as updataEditMsg: currentUser must have a non-null group. This
            // version also writes location, weibo, size and build-time fields.
            group.setName(group_title);
            group.setLogo(group_logo);
            group.setIntro(group_intro);
            group.setBigLogo(group_logo_big);
            group.setProvince(province);
            group.setCity(city);
            group.setShort_intro(short_intro);
            group.setWeibo(weiBo);
            group.setPeople_number(pNum);
            group.setBuild_time(bTime);
            currentUser.setGroup(group);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("group_name", group.getName());
            editor.putString("group_logo",group.getLogo());
            editor.putString("group_intro", group.getIntro());
            editor.putString("group_logo_big",group.getBigLogo());
            editor.putString("group_province", group.getProvince());
            editor.putString("group_city", group.getCity());
            editor.putString("group_weibo",group.getWeibo());
            editor.putString("group_short_intro",group.getShort_intro());
            editor.putString("people_number", group.getPeople_number());
            editor.putString("build_time", group.getBuild_time());
            editor.commit();
        }
    }
    /** 修改用户头像 */
    public void updateUserPic(String head_pic){
        if(currentUser != null){
            // Changes only the small avatar, in memory and under "head_pic". The large avatar is
            // set separately by updateUserBigPic.
            currentUser.setHead_pic(head_pic);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("head_pic",currentUser.getHead_pic());
            editor.commit();
        }
    }
    /** 修改用户大头像 */
    public void updateUserBigPic(String head_pic){
        if(currentUser != null){
            // Stores the large avatar under "head_pic_large", the key that initSavedUser reads
            // back on the next start.
            currentUser.setHead_pic_large(head_pic);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("head_pic_large",currentUser.getHead_pic_large());
            editor.commit();
        }
    }
    /** 修改用户名字 */
    public void updateUserName(String user_name){
        if(currentUser != null){
            // Updates the display name in memory and under "username".
            currentUser.setUsername(user_name);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username",currentUser.getUsername());
            editor.commit();
        }
    }

    /** 修改是否为群主 */
    public void setIsGroupOwner(boolean is_owner){
        // Skipped when there is no user or the user has no group. Only the "group_is_owner" key is
        // written.
        if(currentUser != null && currentUser.getGroup() != null){
            currentUser.getGroup().setIs_owner(is_owner);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("group_is_owner", currentUser.getGroup().isIs_owner());
            editor.commit();
        }

    }
    /** 是否有群*/
    public void setIsHaveGroup(String group_id){
        if(currentUser != null ){

            // Replaces any previous group with a new object that holds only the id. Only
            // "group_id" is persisted. The stored "have_group" flag is changed only by
            // saveLoginedUser or clearUserGroup.
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(group_id);
            currentUser.setHave_group(true);
            currentUser.setGroup(groupInfo);
            SharedPreferences.Editor editor =preferences.edit();
            editor.putString("group_id", group_id);
            editor.commit();

        }

    }
    /** 更换头像，名字，星座，生日，签名后保存到本地*/
    public void updateUser(){
        // Requires currentUser to be non-null, because it is dereferenced directly. Only the
        // profile fields shown here are written, and counts and group data are left untouched.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username",currentUser.getUsername());
        editor.putString("head_pic",currentUser.getHead_pic());
        editor.putString("sex",currentUser.getSex());
        editor.putString("supercript",currentUser.getSupercript());
        editor.putString("birthday",currentUser.getBirthday());
        editor.putString("signature", currentUser.getSignature());
        editor.putString("head_pic_large", currentUser.getHead_pic_large());
        editor.putString("alias_name",currentUser.getAlias_name());
        editor.putString("star",currentUser.getStar());
        editor.commit();
    }
    /** 修改 新用户状态 */
    public void updateUserState(){
        if (currentUser != null){
            // Sets the new-user flag to false. Nothing here sets it back to true apart from
            // updataCurrentUserInfo or a fresh login.
            currentUser.setIs_new(false);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_new",currentUser.isIs_new());
            editor.commit();
        }

    }
    /** 修改喜欢总数*/
    public void updataOnLooks(boolean is_increase, int total){
        if(currentUser != null){
            SharedPreferences.Editor editor = preferences.edit();
            // A total of -1 means move the stored count by one. Any other value replaces it. For
            // example, count 5 with total -1 and is_increase false gives 4, while total 9 sets 9
            // whatever is_increase says. There is no floor, so decrementing from 0 gives -1.
            if(-1  !=  total){
                currentUser.setLike_group_num(total);
                editor.putInt("like_group_num", total);
            }else{
                int onLooks_num = currentUser.getLike_group_num();
                if(is_increase){
                    onLooks_num ++;
                }else{
                    onLooks_num --;
                }
                currentUser.setLike_group_num(onLooks_num);
                editor.putInt("like_group_num", onLooks_num);
            }
            editor.commit();

        }
    }
    /** 修改粉丝数*/
    public void updataFans(boolean is_increase ,int total){
        if(currentUser != null){
            SharedPreferences.Editor editor = preferences.edit();
            // Same rule as updataOnLooks. For example, fans 10 with total -1 and is_increase true
            // becomes 11, and a total of 20 sets 20.
            if(-1 != total){
                currentUser.setFans_num(total);
                editor.putInt("fans_num", currentUser.getFans_num());
            }else{
                int onFans_num = currentUser.getFans_num();
                if(is_increase){
                    onFans_num ++;
                }else{
                    onFans_num --;
                }
                currentUser.setFans_num(onFans_num);
                editor.putInt("fans_num", onFans_num);
            }
            editor.commit();

        }
    }
    /** 修改别名*/
    public void updataAliasName(String alias){
        if(currentUser != null){
            // Writes the alias argument directly. A null alias is stored through putString just as
            // it is.
            currentUser.setAlias_name(alias);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("alias_name",alias);
            editor.commit();
        }
    }
    /** 修改角标*/
    public void updataScript(String script){
        if(currentUser != null){
            // Stores the badge under "supercript", the same key updateUser and saveLoginedUser
            // write.
            currentUser.setSupercript(script);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("supercript", currentUser.getSupercript());
            editor.commit();
        }
    }

    /** 修改关注总数*/
    public void updataFocus(boolean is_increase ,int total){
        if(currentUser != null){
            SharedPreferences.Editor editor = preferences.edit();
            // Same -1 rule as updataOnLooks and updataFans. For example, focus 3 with total -1 and
            // is_increase false becomes 2.
            if(-1 !=  total){

                currentUser.setFocus_num(total);
                editor.putInt("focus_num", currentUser.getFocus_num());
            }else{
                int onFocus_num = currentUser.getFocus_num();
                if(is_increase){
                    onFocus_num ++;
                }else{
                    onFocus_num --;
                }
                currentUser.setFocus_num(onFocus_num);
                editor.putInt("focus_num",onFocus_num);
            }
            editor.commit();
        }
    }
    /** 日期改变时，重置加油数量*/
    public void update_cheerNum(){
        // Compares the stored day text with today's formatted date. A missing key reads as "",
        // which never equals today's text, so the first call always resets. For example, last_day
        // from yesterday with cheer_num 4 becomes 0, dated today.
        SharedPreferences share_prefenrence_cheer = getSharedPreferences("cheer_last_day",MODE_PRIVATE);
        String last_day = share_prefenrence_cheer.getString("last_day_cheer","");
        int cheer_num = share_prefenrence_cheer.getInt("cheer_num",0);
        String today = UrlUtils.getDateFormat(new Date());
        if (!last_day.equals(today)){
            cheer_num = 0;
            SharedPreferences.Editor editor = share_prefenrence_cheer.edit();
            editor.putInt("cheer_num",cheer_num);
            editor.putString("last_day_cheer",today);
            editor.commit();

        }
    }
    public int getCheerNum(){
        // Reads the raw stored count. It does not check the date, so a stale count is returned
        // unless update_cheerNum ran first.
        SharedPreferences share_prefenrence_cheer = getSharedPreferences("cheer_last_day",MODE_PRIVATE);
        return share_prefenrence_cheer.getInt("cheer_num",0);
    }
    /** 编辑加油数*/
    public void edit_cheer_num(){
        // Adds one to the stored count without checking the date. The daily reset happens only in
        // update_cheerNum.
        SharedPreferences share_prefenrence_cheer = getSharedPreferences("cheer_last_day", MODE_PRIVATE);
        int cheerNum = share_prefenrence_cheer.getInt("cheer_num",0);
        cheerNum ++;
        share_prefenrence_cheer.edit().putInt("cheer_num",cheerNum).commit();
    }
    /** 得到联系人信息 */
    public Map<String , User> getContactList(){
        // Delegates to the chat helper's in-memory contact map.
        return hxSdkHelper.getContactList();
    }
    // 设置联系人list
    public void setContactList(Map<String ,User> contactList){
        // Replaces the helper's contact map with the one passed in.
        hxSdkHelper.setContactList(contactList);
    }
    /** 保存当前登录用户 */
    public void saveLoginedUser(){
        // Writes the complete user record, including the "uid" key that initSavedUser uses to
        // decide whether anyone is signed in. Group keys are written only when the user has a
        // group object and have_group is true. Otherwise the old group keys stay on disk.
        if(currentUser != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uid", currentUser.getuId());
            editor.putString("accesskey", currentUser.getAccesskey());
            editor.putString("mobile", currentUser.getMobile());
            editor.putString("username", currentUser.getUsername());
            editor.putString("head_pic", currentUser.getHead_pic());
            editor.putString("head_pic_large", currentUser.getHead_pic_large());
            editor.putString("hx_username", currentUser.getHx_username());
            editor.putString("hx_password", currentUser.getHx_password());
            editor.putInt("fans_num", currentUser.getFans_num());
            editor.putInt("focus_num", currentUser.getFocus_num());
            editor.putInt("like_group_num", currentUser.getLike_group_num());
            editor.putString("alias_name", currentUser.getAlias_name());
            editor.putString("deal_type", currentUser.getDeal_type());
            editor.putString("sex", currentUser.getSex());
            editor.putString("signature", currentUser.getSignature());
            editor.putString("birthday", currentUser.getBirthday());
            editor.putBoolean("is_new", currentUser.isIs_new());
            editor.putString("user_province",currentUser.getProvince());
            editor.putString("user_city", currentUser.getCity());
            editor.putString("weibo_url",currentUser.getWeiBo());
            editor.putBoolean("can_talk", currentUser.isCan_talk());
            editor.putString("supercript",currentUser.getSupercript());
            editor.putString("star",currentUser.getStar());
            editor.putInt("age",currentUser.getAge());


            if (currentUser.isHave_group()) {
                editor.putBoolean("have_group", currentUser.isHave_group());
                GroupInfo group = currentUser.getGroup();
                if(group != null){
                    editor.putString("group_id", group.getId());
                    editor.putString("group_name", group.getName());
                    editor.putString("group_logo",group.getLogo());
                    editor.putString("group_logo_big",group.getBigLogo());
                    editor.putString("group_intro", group.getIntro());
                    editor.putString("group_hx_id", group.getHx_id());
                    editor.putString("group_create_time", group.getCreate_time());
                    editor.putString("group_superscript", group.getSupercript());
                    editor.putInt("group_publish_num", group.getPublish_num());
                    // The QQ-group and glory lists are stored as JSON array strings, and
                    // initSavedUser parses them back into lists.
                    editor.putString("qq_group_json", group.getQqGroupJosn());
                    editor.putString("glory_json",group.getGloryJson());
                    editor.putString("group_province", group.getProvince());
                    editor.putString("group_city", group.getCity());
                    editor.putString("group_weibo",group.getWeibo());
                    editor.putString("group_short_intro", group.getShort_intro());
                    CurrentUser owner = group.getOwner();
                    if(owner != null){
                        editor.putString("owner_id", owner.getuId());
                        editor.putString("owner_uername", owner.getUsername());
                        editor.putString("owner_head_pic", owner.getHead_pic());
                        editor.putString("owner_hx_username",owner.getHx_username());
                        editor.putString("owner_alias_name", owner.getAlias_name());
                        editor.putString("owner_superscript", owner.getSupercript());
                    }
                    editor.putInt("group_like_num", group.getLike_num());
                    editor.putInt("group_member_num", group.getMember_num());
                    editor.putInt("group_total", group.getTotal());
                    editor.putInt("group_visit_num", group.getVisit_num());
                    editor.putBoolean("group_is_owner", group.isIs_owner());
                    editor.putString("people_number",group.getPeople_number());
                    editor.putString("build_time",group.getBuild_time());
                }
            }
            editor.commit();
        }
    }

    /** 获取数据加载至内存*/
    public CurrentUser initSavedUser(){
        // Returns null when "uid" is absent. Otherwise it rebuilds the user and always attaches a
        // group and an owner, filled with stored values or with "", 0 and false defaults.
        CurrentUser user = null;
        String uid = preferences.getString("uid", null);
        if (uid != null){
            user = new CurrentUser();
            user.setuId(uid);
            user.setUsername(preferences.getString("username", ""));
            user.setMobile(preferences.getString("mobile", ""));
            user.setAccesskey(preferences.getString("accesskey", ""));
            user.setHead_pic(preferences.getString("head_pic", ""));
            user.setHead_pic_large(preferences.getString("head_pic_large", ""));
            user.setHx_username(preferences.getString("hx_username", ""));
            user.setHx_password(preferences.getString("hx_password", ""));
            user.setFans_num(preferences.getInt("fans_num", 0));
            user.setFocus_num(preferences.getInt("focus_num", 0));
            user.setLike_group_num(preferences.getInt("like_group_num", 0));
            user.setAlias_name(preferences.getString("alias_name",""));
            user.setDeal_type(preferences.getString("deal_type",""));
            user.setSex(preferences.getString("sex",""));
            user.setProvince(preferences.getString("user_province",""));
            user.setCity(preferences.getString("user_city", ""));
            user.setWeiBo(preferences.getString("weibo_url", ""));
            user.setSignature(preferences.getString("signature", ""));
            user.setBirthday(preferences.getString("birthday", ""));
            user.setSupercript(preferences.getString("supercript", ""));
            user.setAge(preferences.getInt("age",0));
            user.setStar(preferences.getString("star",""));
            user.setIs_new(preferences.getBoolean("is_new",false));
            user.setCan_talk(preferences.getBoolean("can_talk",false));
            user.setHave_group(preferences.getBoolean("have_group", false));
            GroupInfo group = new GroupInfo();
            group.setId(preferences.getString("group_id", ""));
            group.setName(preferences.getString("group_name", ""));
            group.setLogo(preferences.getString("group_logo", ""));
            group.setBigLogo(preferences.getString("group_logo_big", ""));
            group.setIntro(preferences.getString("group_intro", ""));
            group.setHx_id(preferences.getString("group_hx_id", ""));
            group.setPublish_num(preferences.getInt("group_publish_num", 0));
            group.setCreate_time(preferences.getString("group_create_time", ""));
            group.setSupercript(preferences.getString("group_superscript", ""));
            String qq_group = preferences.getString("qq_group_json", "");
            group.setProvince(preferences.getString("group_province", ""));
            group.setCity(preferences.getString("group_city", ""));
            group.setWeibo(preferences.getString("group_weibo", ""));
            group.setShort_intro(preferences.getString("group_short_intro", ""));
            // An empty or missing value leaves the list unset. A string that is not a valid JSON
            // array is caught, and the list stays unset.
            if(!TextUtils.isEmpty(qq_group)){
                JSONArray qqGrouparray;
                try {
                    qqGrouparray = new JSONArray(qq_group);
                    List<String> qqGroupList = EntityParser.parserListString(qqGrouparray);
                    group.setQq_group(qqGroupList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            String glory = preferences.getString("glory_json", "");
            if(!TextUtils.isEmpty(glory)){
                JSONArray gloryarray;
                try {
                    gloryarray = new JSONArray(glory);
                    List<String> gloryList = EntityParser.parserListString(gloryarray);
                    group.setGlory(gloryList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An owner object is created even when no owner was saved. In that case all its fields
            // are "".
            CurrentUser owner = new CurrentUser();
            owner.setuId(preferences.getString("owner_id", ""));
            owner.setUsername(preferences.getString("owner_uername", ""));
            owner.setHead_pic(preferences.getString("owner_head_pic", ""));
            owner.setHx_username(preferences.getString("owner_hx_username", ""));
            owner.setAlias_name(preferences.getString("owner_alias_name", ""));
            owner.setSupercript(preferences.getString("owner_superscript", ""));
            group.setOwner(owner);
            group.setLike_num(preferences.getInt("group_like_num", 0));
            group.setMember_num(preferences.getInt("group_member_num", 0));
            group.setTotal(preferences.getInt("group_total", 0));
            group.setVisit_num(preferences.getInt("group_visit_num", 0));
            group.setIs_owner(preferences.getBoolean("group_is_owner", false));
            user.setGroup(group);
        }
        return user;

    }
    /** 用户退出登录*/
    public void logout(EMCallBack emCallBack){
        // Does nothing without a signed-in user. Unread counts are reset before the helper logs
        // out, and then the in-memory user is dropped.
        if(currentUser != null){

            EMChatManager.getInstance().resetAllUnreadMsgCount();
            //释放本地内存中的用户数据
            hxSdkHelper.logout(emCallBack);
            //清空current User
            currentUser.setGroup(null);
            // Drops the static reference. Code that still holds the old object sees its group set
            // to null.
            currentUser = null;
            // 清空保存在本地的用户数据
            SharedPreferences preferences = getSharedPreferences("preferences_setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Removing "uid" is what makes initSavedUser return null on the next start. Profile
            // keys such as "username" stay in the file, but they are ignored while no uid is
            // present.
            editor.remove("uid");
            editor.remove("have_group");
            editor.remove("group_id");
            editor.remove("group_name");
            editor.remove("group_logo");
            editor.remove("group_logo_big");
            editor.remove("group_intro");
            editor.remove("group_hx_id");
            editor.remove("group_create_time");
            editor.remove("group_superscript");
            editor.remove("owner_id");
            editor.remove("owner_uername");
            editor.remove("owner_head_pic");
            editor.remove("owner_hx_username");
            editor.remove("owner_alias_name");
            editor.remove("owner_superscript");
            editor.remove("group_like_num");
            editor.remove("group_member_num");
            editor.remove("group_total");
            editor.remove("group_visit_num");
            editor.remove("group_is_owner");
            editor.commit();

            // Message-related flags live in a separate "preferences_setting_msg" file. The group
            // update flag is removed, and the system-message flag is set to false.
            SharedPreferences preference_fav_msg = getSharedPreferences("preferences_setting_msg", MODE_PRIVATE);
            SharedPreferences.Editor editor_fav_msg = preference_fav_msg.edit();
            editor_fav_msg.remove("update_group_fav");

            editor_fav_msg.commit();

            SharedPreferences preference_sys_msg = getSharedPreferences("preferences_setting_msg", MODE_PRIVATE);
            preference_sys_msg.edit().putBoolean("have_sys_msg", false).commit();

        }

    }
    /** 修改QQ号 和 荣誉勋章*/
    public void updata_qqGroup_of_honour(int flag, List<String> data){
        // A flag of 1 writes the QQ-group list, and any other value writes the glory list. Only
        // the stored JSON changes; the in-memory group lists are not updated until initSavedUser
        // runs again.
        if(currentUser != null ){
            String json = toJsonString(data);
            SharedPreferences.Editor editor = preferences.edit();
            if(1 == flag){
                editor.putString("qq_group_json", json);
            }else{
                editor.putString("glory_json", json);
            }
            editor.commit();
        }
    }
    /** 将字符串列表转为json数组字符串 */
    private String toJsonString(List<String> strings){
        // A null list gives "[]", so the stored value is always a valid JSON array string.
        JSONArray array = new JSONArray();
        if(strings != null){
            for (int i = 0; i < strings.size(); i++) {
                array.put(strings.get(i));
            }
        }
        return  array.toString();
    }
    /**清除群数据*/
    public void clearUserGroup(){
        if(currentUser != null){
            // Clears the group in memory but removes only the "have_group" key from disk. The
            // other group keys remain, and on restart initSavedUser still builds a group from them
            // with have_group false.
            currentUser.setGroup(null);
            currentUser.setHave_group(false);
            // 清空保存在本地的用户数据
            SharedPreferences preferences = getSharedPreferences("preferences_setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("have_group");
            editor.commit();
        }
    }
    /**热更新地址*/
    public static String getHotPatchPath() {
        // Builds the patch cache path through FileUtils, separate from the image cache path below.
        return FileUtils.getDefaultLocalDir("/superpower/patchCache/");
    }
    /** 图片地址*/
    public String getDirectory() {
        // When external storage is not mounted, the prefix is "", so the result is
        // "/superpower/imgCache/".
        return getSdCardPath() + "/superpower/imgCache/";
    }
    private static String getSdCardPath() {
        File sdDir = null;
        // Only the MEDIA_MOUNTED state counts. Read-only or removed storage gives an empty prefix.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir!=null?sdDir.toString():"";
    }
    private String getProcessName(int pID) {
        // Scans the running processes for the one with the given pid. The label lookup treats the
        // process name as a package name, so a name that is not a package, such as one with a ":"
        // suffix, throws. The exception is swallowed, the loop moves on, and the method returns
        // null.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
    public void exit() {
        // Delegates to the activity stack manager, which is given the application context.
        ActivityStackManager.getAppManager().AppExit(getApplicationContext());
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Logs the event and asks the VM to collect garbage and run finalizers. Neither call
        // guarantees that memory is freed.
        Log.w("test", "DongManApplication onLowMemory");
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only logs. Android calls onTerminate only on emulators, not on real devices, so no
        // cleanup can depend on it.
        Log.w("test", "DongManApplication onTerminate");
    }
}
