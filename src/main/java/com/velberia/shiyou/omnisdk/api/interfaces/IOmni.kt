package com.velberia.shiyou.omnisdk.api.interfaces

/**
 * SDK接口,所有渠道必须实现如下接口类
 */
interface IOmni : IApplicationLifeCycle, IActivityLifeCycle, IInit, IAccount, IPay, ISocial, IAction, IMethod, IAd ,IDataMonitor
