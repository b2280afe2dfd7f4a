package com.alsanex

import android.content.Context
import backend.BackendStub
import org.json.JSONObject
import org.junit.Assert.assertTrue

/** Accounts on the backend stand-in: register, log the app in, and call ApiService and wait. */
object TestAccount {
    /** Runs one ApiService call and waits for its answer; returns the data, or the error text. */
    fun call(request: (ApiService.ApiCallback) -> Unit): Pair<JSONObject?, String?> {
        var answer: Pair<JSONObject?, String?>? = null
        request(object : ApiService.ApiCallback {
            override fun onSuccess(data: JSONObject) { answer = data to null }
            override fun onError(message: String) { answer = null to message }
        })
        assertTrue("no answer", TestAudio.waitFor { answer != null })
        return answer!!
    }

    /** A fresh account with password secret1 (a teacher's behind its code), logged in; returns the login answer. */
    fun logIn(ctx: Context, role: String = "student"): JSONObject {
        val name = "u" + System.nanoTime()
        val api = ApiService.getInstance(ctx)
        // a teacher signs up with the code the stand-in "emails", written in front of the password
        val code = if (role != "teacher") "" else {
            call { api.sendVerificationCode("$name@user.example", it) }
            val codes = BackendStub::class.java.getDeclaredField("emailCodes").apply { isAccessible = true }
            (codes.get(BackendStub.shared()) as Map<*, *>)["$name@user.example"] as String
        }
        call { api.register(name, "$name@user.example", code + "secret1", role, it) }
        val r = call { api.login(name, code + "secret1", it) }.first!!
        UserManager.getInstance(ctx).login(r.getString("access_token"), r.getInt("user_id"), name, name, role, false, "")
        return r.put("username", name)
    }
}
