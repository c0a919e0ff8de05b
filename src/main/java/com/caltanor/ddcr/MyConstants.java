/*
 * Holds the log tag used across the SDK bridge, plus the login settings for the QQ, WX and WB
 * logins. The QQ and WX id getters return values held by GameActivity. The WX secret is looked up
 * once per instance from the running package name and then cached. Maps keyed by package name are
 * filled in the constructor, and the WB settings are compile-time constants.
 */
package com.caltanor.ddcr;

import java.util.HashMap;
import java.util.Map;

public class MyConstants {

    /**
     * The log tag shared by the Log calls in DataReportSDK and GameSDK.
     */
    public static final String TAG = "UnitySDK";
    private static MyConstants instance;
    private Map<String, String> m_map_qq_appid;
    private Map<String, String> m_map_wx_appid;
    private Map<String, String> m_map_wx_appsecret;
    private String m_qq_appid;
    private String m_wx_appid;
    private String m_wx_appsecret;

    /**
     * A lazy singleton: the constructor builds the package maps only once.
     */
    public static MyConstants Instance()
    {
        if(instance == null)
            instance = new MyConstants();
        return instance;
    }

    public MyConstants()
    {
        // Keys are application package names, and several packages can share one value, as the
        // first three QQ entries do.
        m_map_qq_appid = new HashMap<String, String>();
        m_map_qq_appid.put("com.caltanor.ddcr.mlcs.xsj","QQ_APP_ID_1");//魔力马场 测试服
        m_map_qq_appid.put("com.caltanor.ddcr.ksml.xsj","QQ_APP_ID_1");//全名泡泡防火墙 测试服
        m_map_qq_appid.put("com.ppcr.kgame.android","QQ_APP_ID_1");//全名泡泡超人
        m_map_qq_appid.put("com.kgame.ppcr.bytedance.gamecenter","QQ_APP_ID_2");//头条游戏中心
        m_map_qq_appid.put("com.kgame.ppcr.huawei","QQ_APP_ID_2");//华为
        m_map_qq_appid.put("com.kgame.ppcr.mi","QQ_APP_ID_2");//小米
        m_map_qq_appid.put("com.kgame.ppcr.m4399","QQ_APP_ID_2");//四三九九
        m_map_qq_appid.put("com.kgame.ppcr.nearme.gamecenter","QQ_APP_ID_2");//oppo
        m_map_qq_appid.put("com.kgame.ppcr.vivo","QQ_APP_ID_2");//vuvo
        //腾讯应用宝
        m_map_qq_appid.put("com.tencent.tmgp.kgame.ppcr","QQ_APP_ID_3");//腾讯应用宝

        m_map_wx_appid = new HashMap<String, String>();
        m_map_wx_appid.put("com.caltanor.ddcr.mlcs.xsj","WX_APP_ID_1");//魔力马场 测试服
        m_map_wx_appid.put("com.caltanor.ddcr.ksml.xsj","WX_APP_ID_2");//全名泡泡防火墙 测试服
        m_map_wx_appid.put("com.ppcr.kgame.android","WX_APP_ID_3");
        m_map_wx_appid.put("com.kgame.ppcr.bytedance.gamecenter","WX_APP_ID_4");//头条游戏中心
        m_map_wx_appid.put("com.kgame.ppcr.huawei","WX_APP_ID_5");//华为
        m_map_wx_appid.put("com.kgame.ppcr.mi","WX_APP_ID_6");//小米
        m_map_wx_appid.put("com.kgame.ppcr.m4399","WX_APP_ID_7");//四三九九
        m_map_wx_appid.put("com.kgame.ppcr.nearme.gamecenter","WX_APP_ID_8");//oppo
        m_map_wx_appid.put("com.kgame.ppcr.vivo","WX_APP_ID_9");//vuvo
        m_map_wx_appid.put("com.tencent.tmgp.kgame.ppcr","WX_APP_ID_10"); //应用宝

        m_map_wx_appsecret = new HashMap<String, String>();
    }

    // qq登录
    public String GetQQ_APP_ID()
    {
        return  GameActivity.QQ_APP_ID;
    }

    // 微信登录
    public String GetWX_APP_ID()
    {
        return GameActivity.WX_APP_ID;
    }

    /**
     * Looks up the current package name on the first call and falls back to an empty string when
     * the package has no entry. The result is cached in m_wx_appsecret, so later calls skip the
     * lookup.
     */
    public String GetWX_APP_SECRET()
    {
        if(m_wx_appsecret == null)
        {
            // GameActivity.Instance must already be set when this is first called.
            String packageName = GameActivity.Instance.getPackageName();
            if(m_map_wx_appsecret.containsKey(packageName))
                m_wx_appsecret = m_map_wx_appsecret.get(packageName);
            else
                m_wx_appsecret = "";
        }

        return m_wx_appsecret;
    }

    // 微博登录
    public static final  String WB_APP_ID = "WB_APP_ID_PLACEHOLDER";
    public static final  String WB_REDIRECT_URL = "http://www.game-studio.example/product.html";
    /**
     * The scope list is one comma-separated string built by concatenation, with no spaces between
     * entries.
     */
    public static final  String WB_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
}
