/*
 * Wraps the database's user DAO in suspend methods that read, delete, insert and update stored
 * users, catching every Exception and Error and printing it only in debug mode. Reads return null
 * on failure, and writes do nothing on failure. saveOrUpdate is the main write path: it looks up
 * the user by authUserId and either merges the new login into the existing row through
 * UserBuilder, or trims the history by row count before inserting. All DAO access suspends, so
 * callers must run these from a coroutine.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * The default argument dereferences autoContext with !!, so building without a context throws if
 * it is null. The DAO is obtained once here and shared by every method.
 */
internal class UserDb @JvmOverloads constructor(context: Context = ApplicationContextProvider.autoContext!!) {
    private val userDao: UserDao

    init {
        this.userDao = sdkDatabase(context).userDao()
    }

    suspend fun loadHistoryUsers(): MutableList<User>? {
        try {
            // If getHistories returns null, the elvis returns null at once. The loop only logs
            // each user in debug mode and leaves the list unchanged.
            val users: MutableList<User>? = this.userDao.getHistories()?.toMutableList() ?: return null
            if (users != null) {
                for (user in users) {
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> UserUtil# ", "loadHistoryUsers " + " => " + user.toJson())
                    }
                }
            }
            return users
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return null
    }

    suspend fun deleteUser(user: User?) {
        try {
            // A null user is ignored without touching the database.
            user?.let { this.userDao.delete(it) }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    //数据库最后登录用户
    suspend fun getLastLoggedInUser(): User? {
        try {
            return this.userDao.getLatestLoggedInUser()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return null
    }

    //清除数据库登录状态
    suspend fun clearLoggedInState() {
        try {
            this.userDao.clearLoggedInState()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }


    //保存登录用户信息
    suspend fun saveOrUpdate(loggedInUser: User): User {
        // The lookup goes through a new UserDb built on the default context, not through this
        // instance's DAO. A failed lookup yields null and so falls through to the insert branch.
        val user: User? = UserDb().getUserById(loggedInUser.authUserId)
        if (user != null) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> UserUtil# ", "update the user => " + user)
            }
            // The stored row is the base; updateUser applies the fields of loggedInUser, and the
            // built result is written with update and returned.
            val builder = UserBuilder(user)
            builder.updateUser(loggedInUser)
            val updatedUser: User = builder.build()
            update(updatedUser)
            return updatedUser
        } else {
            var totalCount: Int = 0
            try {
                // If counting throws, totalCount stays 0, so nothing is trimmed and the user is
                // simply inserted.
                totalCount = this.userDao.getRowCount()
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> UserUtil# ", "getRowCount Exception:" + e.message)
                }
            }

            // Example: with 3 rows the third history entry is deleted and the insert brings the
            // count back to 3; with 5 rows deleteAllExceptFirstThree runs before the insert; with
            // 0 to 2 rows nothing is removed.
            if (totalCount != 3) {
                if (totalCount > 3) {
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> UserUtil# ", "totalCount > 3 deleteAllExceptFirstThree")
                    }
                    try {
                        this.userDao.deleteAllExceptFirstThree()
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            Log.d("OmniSDK=> UserUtil# ", "deleteAllExceptFirstThree Exception:" + e.message)
                        }
                    }
                }
            } else {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> UserUtil# ", "totalCount = 3 deleteAllExceptFirstThree")
                }
                // Remove the third history entry to make room for the new user
                val historyUsers: MutableList<User>? = this.loadHistoryUsers()
                if (historyUsers != null) {
                    // The deletion happens only when the loaded history size equals the row count,
                    // so a failed or mismatched load skips it. Index 2 is the third item in the
                    // order getHistories returns.
                    if (historyUsers.size == totalCount) {
                        val thirdUser: User? = historyUsers.get(2)
                        this.deleteUser(thirdUser)
                    }
                }
            }

            if (DEBUG_MODE) {
                Log.d("OmniSDK=> UserUtil# ", "insert the user => " + loggedInUser)
            }
            // Insert failures are swallowed, yet loggedInUser is still returned as if saved.
            this.save(loggedInUser)
            return loggedInUser
        }
    }


    /**
     * Returns null both when no row matches and when the query throws, and callers cannot tell
     * these apart.
     */
    private suspend fun getUserById(uid: String): User? {
        try {
            return this.userDao.getUser(uid)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return null
    }

    private suspend fun save(user: User) {
        try {
            this.userDao.insert(user)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun update(user: User) {
        try {
            this.userDao.update(user)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun updateBindInfo(info: MutableMap<String?, String?>?) {
    }


    fun logAllUsers() {
    }
}
