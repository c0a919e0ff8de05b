/*
 * Forwards the game's analytics events to the OmniSDK singleton. A role snapshot stored by
 * onSetRoleInfo is shared by most calls. Role-scoped events (create role, enter game, level-up,
 * missions, currency, codes, custom events) are sent with that snapshot and are silently dropped
 * while none has been set. Loading, announcement and attribute calls need no role. GameSDK's pay
 * notifier calls the Product overload of onPayFinish after a successful purchase, which turns the
 * pending product and the returned order id into a PayInfo. reportMiguData acts only when the SDK
 * reports one particular channel name.
 */
package com.caltanor.ddcr;

import android.app.Activity;
import android.util.Log;

import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.entity.PayInfo;
import com.velberia.shiyou.omnisdk.api.entity.Product;
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo;
import com.velberia.shiyou.omnisdk.api.entity.SkuType;

public class DataReportSDK {
    /**
     * Created lazily by Instance(). This one shared object holds the role snapshot for all
     * callers.
     */
    private static DataReportSDK instance;
    /**
     * Set from GameActivity.Instance when the object is constructed, so it keeps whatever that
     * field held at the first Instance() call. Later changes to GameActivity.Instance are not seen
     * here.
     */
    private Activity m_context;

    /**
     * Null until onSetRoleInfo runs. Each role-scoped report below checks it and does nothing
     * while it is null.
     */
    private RoleInfo m_roleInfo;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static DataReportSDK Instance()
    {
        if(instance == null)
            instance = new DataReportSDK();
        return instance;
    }

    public DataReportSDK()
    {
        m_context = GameActivity.Instance;
    }

    /**
     * Hands the key/value pair straight to OmniSDK, with no role check, so it can be called before
     * any role is set.
     */
    public void addCommonAttribute(String key, String value)
    {
        OmniSDK.getInstance().addCommonAttribute(key, value);
    }

    /**
     * Replaces the stored snapshot each time it is called, so later events carry the newest
     * values. It must run before any role-scoped report, or those reports are skipped.
     */
    public void onSetRoleInfo
            (
                    String uid, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName,
                    String zoneId, String zoneName,String nation, String city,String country,
                    String gameGuildName,
                    String gameGuildLeaderId, String gameGuildLeaderName,
                    String roleCTime, String roleLevelMTime,String partyName, String vip
            )
    {
        m_roleInfo = new RoleInfo(
                        uid, roleId, roleName, roleLevel,
                        serverId, serverName,
                        zoneId, zoneName,
                        "1", "1",
                        country, gameGuildName,
                        gameGuildLeaderId, gameGuildLeaderName,
                        roleCTime, roleLevelMTime,
                        partyName, vip);
    }

    /**
     * If this is called before onSetRoleInfo, it sends nothing and reports no error.
     */
    public void onCreateRole()
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onCreateRole(m_roleInfo);
        }
    }

    public void onEnterGame()
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onEnterGame(m_roleInfo);
        }
    }

    /**
     * Writes the new level into the stored snapshot before reporting, so later role-scoped events
     * carry it too. For example, after onRoleLevelUp("12"), a later onEnterGame call also reports
     * level 12.
     */
    public void onRoleLevelUp(String roleLevel)
    {
        if(m_roleInfo != null)
        {
            m_roleInfo.setRoleLevel(roleLevel);
            OmniSDK.getInstance().onRoleLevelUp(m_roleInfo);
        }
    }


    public void onNewUserMission()
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onNewUserMission(m_roleInfo);
        }
    }

    /**
     * Loading and announcement events carry no role, so these four calls are sent even before
     * onSetRoleInfo.
     */
    public void onGameLoadResource()
    {
        OmniSDK.getInstance().onGameLoadResource();
    }

    public void onGameLoadConfig()
    {
        OmniSDK.getInstance().onGameLoadConfig();
    }

    public void onOpenAnnouncement()
    {
        OmniSDK.getInstance().onOpenAnnouncement();
    }

    public void onCloseAnnouncement()
    {
        OmniSDK.getInstance().onCloseAnnouncement();
    }

    /**
     * Logs both trade numbers, then hands the caller-built PayInfo to OmniSDK unchanged.
     */
    public void onPayFinish(PayInfo info)
    {
        Log.i(MyConstants.TAG, String.format("onPayFinish->gameTradeNo:%s platTradeNo:%s", info.getGameTradeNo(), info.getPlatTradeNo()));
        OmniSDK.getInstance().onPayFinish(info);
    }

    /**
     * Builds a PayInfo from the product stored by GameSDK.Pay and the order id from the pay
     * notifier. The product price is passed in three positions with a quantity of 1, so a product
     * priced 6.48 reports 6.48 each time. Only uid and partyName come from the stored role; the
     * other role fields come from the product. The stored role is read here without a null check,
     * so a role must already be set.
     */
    public void onPayFinish(Product product, String orderNo) {
        PayInfo info = new PayInfo(
                m_roleInfo.getUid(),
                product.getProductId(),
                product.getProductName(),
                product.getProductDesc(),
                "元",//“货币名称”
                product.getProductPrice(),//商品单价
                1,
                product.getProductPrice(),
                product.getProductPrice(),
                product.getCurrency(),
                product.getRoleId(),
                product.getRoleName(),
                product.getRoleLevel(),
                product.getRoleVipLevel(),
                product.getServerId(),
                product.getZoneId(),
                m_roleInfo.getPartyName(),
                "","",
                product.getGameTradeNo(),
                SkuType.INAPP.toString(),
                product.getExtJson(),
                orderNo);

        Log.i(MyConstants.TAG, String.format("onPayFinish->gameTradeNo:%s platTradeNo:%s", info.getGameTradeNo(), info.getPlatTradeNo()));
        OmniSDK.getInstance().onPayFinish(info);
    }

    /**
     * The three mission calls share one shape: each forwards the stored role and the mission
     * fields unchanged, and each is skipped when no role is set.
     */
    public void onMissionBegin(String missionId,
                               String missionName,
                               int doMissionTimes,
                               int roleCurrentPower,
                               String csInfo)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onMissionBegin(
                    m_roleInfo,
                    missionId,
                    missionName,
                    doMissionTimes,
                    roleCurrentPower,
                    csInfo);
        }
    }

    public void onMissionSuccess(String missionId,
                               String missionName,
                               int doMissionTimes,
                               int roleCurrentPower,
                               String csInfo)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onMissionSuccess(
                    m_roleInfo,
                    missionId,
                    missionName,
                    doMissionTimes,
                    roleCurrentPower,
                    csInfo);
        }
    }

    public void onMissionFail(String missionId,
                               String missionName,
                               int doMissionTimes,
                               int roleCurrentPower,
                               String csInfo)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onMissionFail(
                    m_roleInfo,
                    missionId,
                    missionName,
                    doMissionTimes,
                    roleCurrentPower,
                    csInfo);
        }
    }

    /**
     * The purchase, reward and consume reports all attach the stored role and pass the amount, the
     * currency type and the total exactly as given; no value is computed here.
     */
    public void onVirtualCurrencyPurchase(int amount,
                              String virtualCurrencyType,
                              int virtualCurrencyTotal,
                              String gameTradeNo)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onVirtualCurrencyPurchase(
                    m_roleInfo,
                    amount,
                    virtualCurrencyType,
                    virtualCurrencyTotal,
                    gameTradeNo);
        }
    }

    public void onVirtualCurrencyReward(int amount,
                                          String virtualCurrencyType,
                                          int virtualCurrencyTotal,
                                          String reason,
                                          String gainChannelType,
                                          String gameTradeNo)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onVirtualCurrencyReward(
                    m_roleInfo,
                    amount,
                    virtualCurrencyType,
                    virtualCurrencyTotal,
                    reason,
                    gainChannelType,
                    gameTradeNo);
        }
    }

    public void onVirtualCurrencyConsume(int amount,
                                        String virtualCurrencyType,
                                        int virtualCurrencyTotal,
                                        String itemName,
                                        int itemCount,
                                        String itemType)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onVirtualCurrencyConsume(
                    m_roleInfo,
                    amount,
                    virtualCurrencyType,
                    virtualCurrencyTotal,
                    itemName,
                    itemCount,
                    itemType);
        }
    }

    /**
     * The private and public code-use reports differ only in which OmniSDK method they call; both
     * need a role.
     */
    public void onPrivateFunCodeUse(String funCode,
                                         String funCodeDesc,
                                         String funCodeType,
                                         String funCodeBatchId)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onPrivateFunCodeUse(
                    m_roleInfo,
                    funCode,
                    funCodeDesc,
                    funCodeType,
                    funCodeBatchId);
        }
    }

    public void onPublicFunCodeUse(String funCode,
                                        String funCodeDesc,
                                        String funCodeType,
                                        String funCodeBatchId)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onPublicFunCodeUse(
                    m_roleInfo,
                    funCode,
                    funCodeDesc,
                    funCodeType,
                    funCodeBatchId);
        }
    }

    /**
     * A generic event with a caller-chosen id, description, integer value and body; it is dropped
     * while no role is set.
     */
    public void onEvent(String eventId,
                                   String eventDesc,
                                   int eventVal,
                                   String eventBody)
    {
        if(m_roleInfo != null)
        {
            OmniSDK.getInstance().onEvent(
                    m_roleInfo,
                    eventId,
                    eventDesc,
                    eventVal,
                    eventBody);
        }
    }

    /**
     * Reads the channel name from the SDK on every call and forwards the event through
     * invokeMethod by name only when it matches. Other channels get no call and no log line.
     */
    public void reportMiguData(String eventName)
    {
        String channel = OmniSDK.getInstance().getChannelName();
        if(channel.equals("migu"))
        {
            Log.i(MyConstants.TAG, String.format("reportMiguData->%s", eventName));
            OmniSDK.getInstance().invokeMethod("reportMiguData", eventName);
        }
    }

}
