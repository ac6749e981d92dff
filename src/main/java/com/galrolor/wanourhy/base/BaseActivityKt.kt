/*
 * Intent extra key and blockType values for BaseActivity's loading overlay.
 */
@file:JvmName("BaseActivityKt")

package com.galrolor.wanourhy.base

const val NEED_LOADING = "need_loading"
const val LOADING_BLOCK_ALL = 1
const val LOADING_BLOCK_NONE = 2
