/*
 * Runs the getprop shell command and checks only its first output line; any exception, including a
 * null line, yields false.
 */
package com.lorvitix.us.utils.device_utils

import java.io.BufferedReader
import java.io.InputStreamReader

// 读取系统属性 ro.product.cpu.abi，返回 true 表示设备是 x86 架构
fun isX86CpuAbi(): Boolean {
    return try {
        val cpu = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
        val ir = InputStreamReader(cpu.inputStream)
        BufferedReader(ir).use { it.readLine() }.also { cpu.destroy() }.contains("x86")
    } catch (ex: Exception) {
        false
    }

}
