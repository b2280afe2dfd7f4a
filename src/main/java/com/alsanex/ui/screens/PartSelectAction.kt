/*
 * Calls on主练声部 with the index n captured when the object was built.
 */
package com.alsanex.ui.screens

class PartSelectAction(private val on主练声部: (Int) -> Unit, private val n: Int) : () -> Unit {
    override fun invoke() = on主练声部(n)
}
