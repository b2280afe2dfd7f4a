package com.alsanex.ui.screens

import org.json.JSONObject

private object NoteNameMapper : (JSONObject) -> CharSequence {
    override fun invoke(o: JSONObject): CharSequence {
        // Adding 12 keeps a negative m within 0..11, e.g. -1 becomes 11.
        return 级名[(o.optInt("m") % 12 + 12) % 12] ?: "·"
    }
}
