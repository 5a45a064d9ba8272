package com.lorvitix.us.utils.extension

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 生成 GlideApp
 */
@GlideModule
class SAGlideModule : AppGlideModule()
