/*
 * Merges the lifecycle, init, account, payment, ad and data-monitoring interfaces into one Project
 * type for a channel to implement.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IAd
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor

interface Project: IApplicationLifeCycle, IActivityLifeCycle, IInit, IAccount, IPay, IAd, IDataMonitor, IAds
