/*
 * Adds a user to the selected class in two server calls. It first registers the user as the
 * teacher's student, or looks up their existing id, and then attaches that id to the class. A
 * failure in either step becomes a failure message. Success shows a confirmation and refetches the
 * class roster.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import org.json.JSONObject

/**
 * 添加到班级（加入学生按钮）协程体（闭包）
 */
internal class AddStudentToClassCoroutine(
    private val manager: UserManager,
    private val username: String,
    private val detailClass: MutableState<班?>,
    private val detailMessage: MutableState<String>,
    private val classStudents: MutableState<List<班学生>>,
) {
    suspend fun run() {
        runCatching {
            // 1) 先把这个用户加为教师名下的学生（已在则拿到已有的 student_id）
            val addBody = JSONObject()
            addBody.put("token", manager.token)
            addBody.put("username", username)
            val studentId = runCatching {
                val resp = 教师请求(manager, "/api/teacher/student/add", addBody)
                // A response without a student object or id yields 0, which the check below turns
                // into a not-found error.
                resp.optJSONObject("student")?.optInt("id", 0) ?: 0
            }.getOrElse { err ->
                if (err.message.orEmpty().contains("已添加")) {
                    // 已是学生 → 去学生列表里按用户名找回 id
                    val listResp = 教师请求(manager, "/api/teacher/students?token=${manager.token}")
                    val stuArr = listResp.optJSONArray("students")
                    var found = 0
                    if (stuArr != null) {
                        for (i in 0 until stuArr.length()) {
                            val o = stuArr.optJSONObject(i) ?: continue
                            if (o.optString("username") == username) {
                                // The list uses the key student_id, not id as in the add response.
                                // If no username matches, the result stays 0.
                                found = o.optInt("student_id", 0)
                                break
                            }
                        }
                    }
                    found
                } else throw err
            }
            if (studentId <= 0) throw RuntimeException("没有找到这个学生")

            // 2) 加入当前班级
            val classBody = JSONObject()
            classBody.put("token", manager.token)
            // A class id that is not numeric is sent as 0.
            classBody.put("class_id", selectedClass(detailClass)!!.id.toIntOrNull() ?: 0)
            classBody.put("student_id", studentId)
            教师请求(manager, "/api/teacher/student/add_to_class", classBody)
        }.onFailure { e ->
            setDetailMessage(detailMessage, "添加失败：${e.message ?: "网络不通"}")
            // This is a non-local return from the inline onFailure lambda, so the success message
            // and the refresh are skipped.
            return
        }
        setDetailMessage(detailMessage, "✅ 已添加 $username")
        // 刷新班级学生列表
        val refreshed = 拉班学生(manager, selectedClass(detailClass)!!.id)
        setClassStudents(classStudents, refreshed)
    }
}
