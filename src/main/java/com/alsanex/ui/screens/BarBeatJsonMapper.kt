package com.alsanex.ui.screens

private object BarBeatJsonMapper : (String) -> CharSequence {
    override fun invoke(k: String): CharSequence {
        val p: Pair<Int, Int> = 拆键(k)
        // The beat is stored in hundredths, so 150 is written as 1.50.
        return "{\"bar\":" + p.first + ",\"beat\":" +
            String.format("%.2f", p.second.toFloat() / 100.0) + "}"
    }
}
