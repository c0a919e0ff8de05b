/*
 * Wraps a nullable list of country code strings; it is Serializable so it can be nested inside
 * CountryCode.
 */
package com.velberia.shiyou.omnisdk.project.entity

import java.io.Serializable

data class CodeData(val countryCode: List<String>?) : Serializable
