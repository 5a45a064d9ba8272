/*
 * View model for the theme center screen; getData is empty.
 */
package com.lorvitix.us.ui.mine.theme

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel

class ThemeCenterViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    fun getData() {
    }
}
