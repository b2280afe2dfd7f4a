/*
 * Turns a ScoreDimension into "name score", or into "name 不评" when its 不评 flag is set.
 */
package com.alsanex.ui.screens

private object ScoreLabel : (ScoreDimension) -> CharSequence {
    override fun invoke(it: ScoreDimension): CharSequence = "${it.name} ${if (it.不评) "不评" else "${it.score}"}"
}
