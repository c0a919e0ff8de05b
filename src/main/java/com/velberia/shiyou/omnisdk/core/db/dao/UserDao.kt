/*
 * Room DAO for the user table: loggedInTime marks the current session, loginTime orders the
 * history, and user_type sorts accounts into kinds. After clearLoggedInState sets every
 * loggedInTime to zero, getLatestLoggedInUser returns null until some user is saved with a
 * positive loggedInTime.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.User

@Dao
interface UserDao {

    @Query("SELECT * FROM user WHERE loggedInTime > 0 ORDER BY loggedInTime DESC LIMIT 1")
    suspend fun getLatestLoggedInUser(): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(users: User)

    @Delete
    suspend fun delete(user: User)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(users: User)

    @Query("UPDATE user SET loggedInTime = 0")
    suspend fun clearLoggedInState()

    @Query("SELECT * FROM user ORDER BY loginTime DESC")
    suspend fun getAll(): List<User>?

    @Query("SELECT * FROM user WHERE userId = :userId LIMIT 1")
    suspend fun getUser(userId: String): User?

    @Query("SELECT count(1) FROM user")
    fun getRowCount(): Int

    /**
     * Keeps the three users with the latest loginTime whose user_type is not 2, plus every type-2
     * user. For example, five type-0 users and one type-2 user leave four rows. Rows with a null
     * user_type match neither set, so they are deleted. This method and getRowCount are not
     * suspend functions, so they block the calling thread.
     */
    @Query("DELETE FROM user where user_id NOT IN ( " +
        "SELECT user_id FROM ( SELECT * FROM user WHERE user_type != 2 ORDER BY loginTime DESC LIMIT 3 ) " +
        "UNION SELECT user_id FROM user WHERE user_type = 2)"
    )
    fun deleteAllExceptFirstThree()

    /**
     * 用于获取所有 email 类型的 user（包含统一账号）
     */
    @Query("SELECT * FROM user WHERE user_type == 10 OR user_type is null")
    suspend fun getAllEmailUsers(): List<User>?

    /**
     * 用于获取所有非自动登录生成的（非游客、非 TapTap、facebook、google、email、apple等）user
     * 即：需要由用户主动操作生成的 user
     */
    @Query("SELECT * FROM user WHERE user_type = 0 ORDER BY loginTime DESC")
    suspend fun getHistories(): List<User>?

    @Query("DELETE FROM user WHERE user_token = :tokenId")
    suspend fun deleteUserByToken(tokenId: String)
}
