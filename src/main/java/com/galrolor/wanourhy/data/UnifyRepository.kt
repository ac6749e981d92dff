package com.galrolor.wanourhy.data

import com.galrolor.wanourhy.entity.CommodityEntity
import com.galrolor.wanourhy.entity.NavEntity
import com.galrolor.wanourhy.entity.RecommendEntity
import com.galrolor.wanourhy.entity.UserEntity
import com.galrolor.wanourhy.utils.RetrofitClient
import io.reactivex.Observable
import me.goldze.mvvmhabit.base.BaseModel

/**
 * The model behind the MVVM view models; each call hands back the ApiService request.
 */
class UnifyRepository private constructor(private val api: ApiService) : BaseModel() {

    fun getNav(type: Int): Observable<NavEntity> = api.getNav(type)

    fun getSpecialProducts(): Observable<CommodityEntity> = api.getSpecialProducts()

    fun getHomeProducts(): Observable<RecommendEntity> = api.getHomeProducts()

    // Callers pass ObservableField.get(), which may be null; null goes out as an empty value.
    fun login(user: String?, pwd: String?): Observable<UserEntity> = api.login(user ?: "", pwd ?: "")

    /**
     * Nulls are handled as in login, for each of the three values.
     */
    fun register(user: String?, pwd: String?, pwd1: String?): Observable<UserEntity> =
        api.register(user ?: "", pwd ?: "", pwd1 ?: "")

    /**
     * by lazy is synchronized by default, so concurrent first calls still build one repository.
     */
    companion object {
        // Created on first use, after the application has set up what RetrofitClient needs.
        @JvmStatic
        val instance: UnifyRepository by lazy { UnifyRepository(RetrofitClient.instance.create(ApiService::class.java)) }
    }
}
