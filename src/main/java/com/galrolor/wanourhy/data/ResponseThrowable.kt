package com.galrolor.wanourhy.data

/**
 * RxUtils.exceptionTransformer emits mvvmhabit's ResponseThrowable, so `is ResponseThrowable`
 * checks have to name that class.
 */
typealias ResponseThrowable = me.goldze.mvvmhabit.http.ResponseThrowable
