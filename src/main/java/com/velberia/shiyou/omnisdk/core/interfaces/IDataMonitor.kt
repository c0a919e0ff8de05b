package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity

import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo

/**
 * Game-side event reporting. Every member except onDelayReportActive is abstract and must be
 * implemented. onDelayReportActive defaults to doing nothing. onEvent is the only method that
 * accepts a null RoleInfo. The three mission methods share one signature with adjacent String and
 * Int parameters: missionId and missionName, then doMissionTimes and roleCurrentPower. Those pairs
 * can be swapped without any compile error, so pass them in the declared order. All counts and
 * balances are Int, so values above Int.MAX_VALUE cannot be passed. For onVirtualCurrencyConsume,
 * virtualCurrencyTotal is the balance after the amount is spent. For example, a balance of 100
 * with an amount of 30 is reported as 70.
 */
interface IDataMonitor {

    /**
     * 资源版本初始化
     *
     * */
    fun onGameLoadResource()

    /**
     * 游戏加载配置
     *
     * */
    fun onGameLoadConfig()

    /**
     * 角色创建
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * */
    fun onCreateRole(roleInfo: RoleInfo)

    /**
     * 进入游戏
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * */
    fun onEnterGame(roleInfo: RoleInfo)

    /**
     * 角色升级
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * */
    fun onRoleLevelUp(roleInfo: RoleInfo)

    /**
     * 开始任务
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param missionId 任务 ID
     * @param missionName 任务名称
     * @param doMissionTimes 任务执行次数
     * @param roleCurrentPower 角色当前战力
     * @param customParams 自定义参数
     * */
    fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String)

    /**
     * 任务失败
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param missionId 任务 ID
     * @param missionName 任务名称
     * @param doMissionTimes 任务执行次数
     * @param roleCurrentPower 角色当前战力
     * @param customParams 自定义参数
     * */
    fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String)

    /**
     * 任务成功
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param missionId 任务 ID
     * @param missionName 任务名称
     * @param doMissionTimes 任务执行次数
     * @param roleCurrentPower 角色当前战力
     * @param customParams 自定义参数
     * */
    fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String)

    /**
     * 新手任务完成
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * */
    fun onNewUserMission(roleInfo: RoleInfo)

    /**
     * 公测码使用
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param funCode 公测码
     * @param funCodeDesc 公测码描述
     * @param funCodeType 公测码类型
     * @param funCodeBatchId 公测码批次 ID
     * */
    fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String)

    /**
     * 私测码使用
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param funCode 私测码
     * @param funCodeDesc 私测码描述
     * @param funCodeType 私测码类型
     * @param funCodeBatchId 私测码批次 ID
     * */
    fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String)

    /**
     * 关闭公告
     * */
    fun onCloseAnnouncement()

    /**
     * 打开公告
     * */
    fun onOpenAnnouncement()

    /**
     * 充值完成
     * @param payInfo 充值信息，具体字段见 [PayInfo]
     * */
    fun onPayFinish(payInfo: PayInfo)

    /**
     * 虚拟货币消耗
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param amount 数量
     * @param virtualCurrencyType 货币名称
     * @param virtualCurrencyTotal 消耗之后的货币余额
     * @param itemName 消耗物品名称
     * @param itemNum 消耗物品数量
     * @param itemType 消耗物品类型
     * */
    fun onVirtualCurrencyConsume(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, itemName: String, itemNum: Int, itemType: String)

    /**
     * 虚拟货币奖励
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param amount 数量
     * @param virtualCurrencyType 货币名称
     * @param virtualCurrencyTotal 货币余额
     * @param gainChannel 获取渠道
     * @param gainChannelType 获取渠道类型
     * @param gameTradeNo 游戏订单号
     * */
    fun onVirtualCurrencyReward(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String)

    /**
     * 虚拟货币购买
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param amount 数量
     * @param virtualCurrencyType 货币名称
     * @param virtualCurrencyTotal 货币余额
     * @param gameTradeNo 游戏订单号
     * */
    fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gameTradeNo: String)

    /**
     * 币消耗
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param consumeNum 消耗数量
     * */
    fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int)

    /**
     * 自定义事件
     * @param roleInfo 角色信息，具体字段见 [RoleInfo]
     * @param eventId 事件 ID
     * @param eventDesc 事件描述
     * @param eventVal 事件值
     * @param eventBody 事件内容
     * */
    fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String)

    /**
     * 添加公共参数
     *
     */
    fun addCommonAttribute(key: String, value: String)

    /**
     * 补发页面激活事件，默认不做处理
     *
     */
    fun onDelayReportActive(activity: Activity) {}
}
