/*
 * Turns a UserInfo into JSON with OmniUtils.toJson and reads it back through each parser. It then
 * feeds the parsers malformed text to pin down how each one fails: null from the parsers and an
 * empty map from toMap.
 */
package com.velberia.shiyou.omnisdk.api.utils

import com.velberia.shiyou.omnisdk.api.entity.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The game's JSON helpers, on the user JSON that the SDK hands the game. */
class OmniUtilsTest {
    @Test
    fun theSdksUserJsonParsesBackAndBadJsonGivesNothing() {
        val user = UserInfo("u1", "cp1", 1, "t1", "Hero", "1", false, null, "sign", 1700000000L)
        val json = OmniUtils.toJson(user)

        assertEquals(user, OmniUtils.parseUserInfo(json))
        assertEquals("cp1", OmniUtils.getValue(json, "cpUid", ""))
        assertEquals(false, OmniUtils.toMap(json)["isRelated"])
        assertEquals(listOf("a", "b"), OmniUtils.fromJson<String>("""["a","b"]"""))
        // A lone brace is cut-off JSON, and the parser returns null for it rather than throwing.
        assertNull(OmniUtils.parseUserInfo("{"))
        assertNull(OmniUtils.fromJson("[", UserInfo::class.java))
        assertEquals(emptyMap<String, Any?>(), OmniUtils.toMap("not json"))
    }
}
