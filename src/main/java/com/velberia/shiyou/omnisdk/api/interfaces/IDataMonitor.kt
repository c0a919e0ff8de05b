package com.velberia.shiyou.omnisdk.api.interfaces

import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo

/**
 * 数据相关
 */
interface IDataMonitor {


    /**
     * 进入游戏
     */
    fun onEnterGame(roleInfo: RoleInfo)

    /**
     * 角色创建
     */
    fun onCreateRole(roleInfo: RoleInfo)

    /**
     * 开启新用户任务
     */
    fun onNewUserMission(roleInfo: RoleInfo)

    /**
     * 开始某个任务
     */
    fun onMissionBegin(
            roleInfo: RoleInfo, missionId: String, missionName: String,
            doMissionTimes: Int, roleCurrentPower: Int,
            customParams: String = ""
    )

    /**
     * 完成某个任务
     */
    fun onMissionSuccess(
            roleInfo: RoleInfo,
            missionId: String, missionName: String,
            doMissionTimes: Int, roleCurrentPower: Int,
            customParams: String = ""
    )

    /**
     * 某个任务失败
     */
    fun onMissionFail(
            roleInfo: RoleInfo,
            missionId: String, missionName: String,
            doMissionTimes: Int, roleCurrentPower: Int,
            customParams: String = ""
    )

    /**
     * 用户游戏升级
     */
    fun onRoleLevelUp(roleInfo: RoleInfo)


    /**
     * 输入公共兑换码
     */
    fun onPublicFunCodeUse(
            roleInfo: RoleInfo, funCode: String,
            funCodeDesc: String, funCodeType: String,
            funCodeBatchId: String
    )

    /**
     * 输入私有兑换码
     */
    fun onPrivateFunCodeUse(
            roleInfo: RoleInfo, funCode: String,
            funCodeDesc: String, funCodeType: String,
            funCodeBatchId: String
    )

    /**
     * 虚拟币因游戏行为获取
     */
    fun onVirtualCurrencyReward(
            roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
            virtualCurrencyTotal: Int, gainChannel: String,
            gainChannelType: String, gameTradeNo: String
    )


    /**
     * 虚拟币因游戏行为发生消耗（消耗虚拟币购买道具等）
     */
    fun onVirtualCurrencyConsume(
            roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
            virtualCurrencyTotal: Int, itemName: String,
            itemNum: Int, itemType: String
    )

    /**
     * 虚拟币从充值获取
     */
    fun onVirtualCurrencyPurchase(
            roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
            virtualCurrencyTotal: Int, gameTradeNo: String
    )

    /**
     * 游戏加载配置中
     */
    fun onGameLoadConfig()

    /**
     * 游戏加载资源中
     */
    fun onGameLoadResource()

    /**
     * 公告打开
     */
    fun onOpenAnnouncement()

    /**
     * 公告关闭
     */
    fun onCloseAnnouncement()

    /**
     * 游戏事件
     */
    fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String)

    /**
     * 消耗事件
     */
    fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int)

    /**
     * 购买完成
     */
    fun onPayFinish(payInfo: PayInfo)

    /**
     * 设置公用数据
     * @param key 数据key
     * @param value 数据值
     */
    fun addCommonAttribute(key: String, value: String)
}
