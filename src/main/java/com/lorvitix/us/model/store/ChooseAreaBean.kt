/*
 * An area choice with its name, id and a mutable count num.
 */
package com.lorvitix.us.model.store

data class ChooseAreaBean(
    val areaName: String,
    val id: Int, // -1 线上门店
    var num: Int,
)
