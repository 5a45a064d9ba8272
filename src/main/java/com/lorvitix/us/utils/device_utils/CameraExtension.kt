package com.lorvitix.us.utils.device_utils

import android.hardware.Camera

/**
 * 判断相机闪光是否开启
 *
 * @return true 表示开启, false 表示关闭
 * */
fun Camera.isOpenFlashLight(): Boolean {
    val parameters = this.parameters
    val flashMode = parameters.flashMode
    // Only torch mode counts as on. FLASH_MODE_ON and auto return false.
    return Camera.Parameters.FLASH_MODE_TORCH == flashMode
}
