/*
 * Adds the token held in AppApplication to each request that passes through this OkHttp
 * interceptor, as the Xshop-Token header.
 */
package com.galrolor.wanourhy.data

import com.galrolor.wanourhy.base.AppApplication

import java.util.Objects

import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // If the token is null, requireNonNull throws NullPointerException and the request is
        // never sent.
        return chain.proceed(
            chain.request().newBuilder().header(
                "Xshop-Token",
                Objects.requireNonNull(AppApplication.instance.token)
            ).build()
        )
    }
}
