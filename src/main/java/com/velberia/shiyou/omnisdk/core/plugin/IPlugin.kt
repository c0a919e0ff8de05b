package com.velberia.shiyou.omnisdk.core.plugin

import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle

/**
 * What every plug-in, and DataReportManager that fans out to the data plug-ins, receives.
 */
interface IPlugin : IApplicationLifeCycle, IActivityLifeCycle
