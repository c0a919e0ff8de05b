package com.velberia.shiyou.omnisdk.api.interfaces

import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.SkuType

/**
 * The ReplaceWith quick-fix on the Int overload always inserts SkuType.INAPP, whatever Int was
 * passed. Check the value before accepting it.
 */
interface IChannelInvokeMethod {

    /**
     * 查询支持sku信息
     * @param skusList sku 列表
     * @param skuType [SkuType]
     * @param callback
     */
    fun querySkuDetailsList(skusList: List<String>, skuType: SkuType, callback: ResultCallback)


    /**
     * 查询支持sku信息
     * @param skusList sku 列表
     * @param skuType
     * @param callback
     */
    @Deprecated("1.2.0 废弃, 使用skuType替换", ReplaceWith("querySkuDetailsList(skusList, SkuType.INAPP, callback)"))
    fun querySkuDetailsList(skusList: List<String>, skuType: Int, callback: ResultCallback)

}
