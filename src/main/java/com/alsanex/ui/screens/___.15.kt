package com.alsanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Accent
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.Success
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import org.json.JSONObject

@Composable
private fun 简谱答题区(
		question: 认谱题,
		notes: List<认谱音>,
		key: Int,
		score: 谱面?,
		hint: String,
		hintGood: Boolean,
		onSelect: (Boolean) -> Unit,
		onPlayNote: (String) -> Unit,
) {
		// Without a score, only the placeholder is drawn and the function returns, so the hint
		// below is not shown either.
		if (score == null) {
				Text("（谱面还没加载出来）", color = ThemeTextHint, fontSize = 12.sp)
				return
		}
		// If no note in notes has the question's midi, this is -1 and no box is highlighted.
		val rightIndex = remember(question, notes) { notes.indexOfFirst { it.midi == question.音.midi } }
		if (question.找音) {
				// 找音：在一排简谱数字里点出题目那个音对应的数字。
				Text("在下面点出「${question.音.标签}」这个音的数字", color = ThemeTextPrimary, fontSize = 13.sp)
				Spacer(Modifier.height(10.dp))
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
						for (n in notes) {
								// A tap here never calls onSelect; it only passes onPlayNote a
								// JSON text holding the tapped midi and a "判" tag.
								val tapThis: () -> Unit = remember(n, onPlayNote) { { onPlayNote(JSONObject().put("midi", n.midi).put("判", "点了简谱数字").toString()) } }
								Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable(onClick = tapThis).padding(vertical = 18.dp), contentAlignment = Alignment.Center) {
										Text(简谱数字(n.midi, key), color = ThemeTextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
								}
						} }
		} else {
				Text("这个简谱数字唱什么？", color = ThemeTextPrimary, fontSize = 13.sp)
				Spacer(Modifier.height(10.dp))
				// 一排简谱数字里把题目那个高亮出来。
				Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
						for ((i, n) in notes.withIndex()) {
								val highlight = (i == rightIndex)
								Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(if (highlight) Primary else ThemeCard).padding(vertical = 18.dp), contentAlignment = Alignment.Center) {
										Text(简谱数字(n.midi, key), color = if (highlight) Color.White else ThemeTextSecondary.copy(alpha = 0.35f), fontSize = 26.sp, fontWeight = FontWeight.Bold)
								} } }
				Spacer(Modifier.height(14.dp))
				// 选项两个一排，点中即判对错。
				val options = remember(question, notes, key) { 造选项(notes, question.音, key) }
				Column {
						// With an odd number of options, the last row holds one box, which takes
						// the full width because it is the only weighted child.
						for (pair in options.chunked(2)) {
								Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
										for (opt in pair) {
												// Only midi is compared, so any option with the
												// answer's midi counts as right, whatever its label.
												val onPick: () -> Unit = remember(onSelect, opt, question) { { onSelect(opt.midi == question.音.midi) } }
												Box(modifier = Modifier.weight(1f).padding(end = 8.dp).clip(RoundedCornerShape(16.dp)).clickable(onClick = onPick).padding(vertical = 14.dp), contentAlignment = Alignment.Center) {
														Text(opt.标签, color = ThemeTextPrimary, fontSize = 16.sp)
												} } } } }
		}
		// An empty hint hides the line and its spacer.
		if (hint.isNotEmpty()) {
				Spacer(Modifier.height(10.dp))
				Text(hint, color = if (hintGood) Success else Accent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
		}
}
