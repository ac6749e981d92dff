/*
 * Builds and holds the app's single Retrofit instance on top of an OkHttp client with cookies, a
 * disk cache, token, cache and logging interceptors, and fixed timeouts. The base URL is taken
 * from the wanourhy.server system property or a default host. The first read of instance
 * constructs the client through a lazy holder; create then turns API interfaces into Retrofit
 * proxies, and execute subscribes an Observable on the IO scheduler with results delivered on the
 * main thread. The cache directory, Cache and OkHttpClient live in the companion object and are
 * shared across constructions.
 */
package com.galrolor.wanourhy.utils

import android.content.Context
import android.text.TextUtils
import com.galrolor.wanourhy.data.TokenInterceptor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import me.goldze.mvvmhabit.http.cookie.CookieJarImpl
import me.goldze.mvvmhabit.http.cookie.store.PersistentCookieStore
import me.goldze.mvvmhabit.http.interceptor.CacheInterceptor
import me.goldze.mvvmhabit.http.interceptor.logging.LoggingInterceptor
import me.goldze.mvvmhabit.utils.KLog
import me.goldze.mvvmhabit.utils.Utils
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor(url: String? = baseUrl,headers: Map<String, String>?=null) {
    private var retrofit: Retrofit? =null
    private val mHeader = HashMap<String, String>()
    /**
     * 创建OkHttpClient
     */
    init {
        // An empty or null url falls back to the companion's baseUrl as it stands when the
        // constructor runs.
        val baseUrl = if (TextUtils.isEmpty(url)) {
            RetrofitClient.baseUrl
        } else {
            url
        }
        // The cache directory and Cache are created once and then reused, because they live in the
        // companion object.
        if (httpCacheDirectory == null) {
            httpCacheDirectory = File(mContext.cacheDir, "goldze_cache")
        }
        try {
            if (cache == null) {
                // CACHE_TIMEOUT is passed as the cache's maximum size in bytes, 10 × 1024 × 1024 =
                // 10 MiB.
                cache = Cache(httpCacheDirectory, CACHE_TIMEOUT.toLong())
            }
        } catch (e: Exception) {
            KLog.e("Could not create http cache", e)
        }
        // Interceptors run in the order added: token, then cache, then logging.
        okHttpClient=OkHttpClient.Builder()
            .cookieJar(CookieJarImpl(PersistentCookieStore(mContext)))
            .cache(cache)
            .addInterceptor(TokenInterceptor())
            .addInterceptor(CacheInterceptor(mContext))//添加应用拦截器
            .addInterceptor(LoggingInterceptor.Builder()//构建者模式
                .build()) //打印网络请求信息
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS))
            .build()
        // retrofit is still null at this point, so a new Retrofit is always built here around the
        // shared client.
        retrofit=retrofit?:Retrofit.Builder()
            .client(okHttpClient!!)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl!!)
            .build()
    }

    private object SingletonHolder {
        /**
         * Created on the first access to instance using the default arguments, so later changes to
         * baseUrl do not affect it.
         */
        val instance = RetrofitClient()
    }

    /**
     * 创建retrofit
     */
    fun <T> create(service: Class<T>?): T {
        if (service == null) {
            throw RuntimeException("Api service is null!")
        }
        return retrofit!!.create(service)
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 20
        private const val CACHE_TIMEOUT = 10 * 1024 * 1024
        private var httpCacheDirectory: File? = null
        private var okHttpClient: OkHttpClient? = null
        private var cache: Cache? = null
        // The setting wanourhy.server (scheme, host and port) points the app at another server,
        // such as the backend replacement that tests and the start command run on this machine.
        private val server: String? = System.getProperty("wanourhy.server")
        val ip = server ?: "http://api.service.example"
        var baseUrl = (server ?: "$ip:81") + "/index.php/"

        private val mContext = Utils.getContext()
        @JvmStatic
        val instance: RetrofitClient
            get() {
                return SingletonHolder.instance
            }

        /**
         * 处理http请求
         *
         * @param baseResponseObservable
         * @param baseSubscriber
         * @param <T>
         * @return
         */
        fun <T> execute(
            baseResponseObservable: Observable<T>,
            baseSubscriber: Observer<T>?
        ): T? {
            // The Observable's work runs on the IO scheduler, and onNext, onError and onComplete
            // arrive on the Android main thread.
            baseResponseObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseSubscriber!!)
            // Results arrive only through the observer, so the return value is always null.
            return null
        }
    }
}
