/*
 * Callback that reports whether an item has just become selected or deselected.
 */
package com.valterix.randomoviegenerator.utils

interface GenresListener {
    fun onGenreAction(isSelected: Boolean)
}
