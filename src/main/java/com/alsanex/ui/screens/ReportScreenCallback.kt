/*
 * Both ApiService.ApiCallback methods have empty bodies, so neither the JSON payload nor the error
 * message is read.
 */
package com.alsanex.ui.screens

import com.alsanex.ApiService
import org.json.JSONObject

// Callback whose results are ignored.
class ReportScreenCallback : ApiService.ApiCallback {
    override fun onSuccess(data: JSONObject) {
    }

    override fun onError(message: String) {
    }
}
