/*
 * A single factory builds the home, login and register view models, handing each the same
 * application and the shared repository. Screens get it from getInstance and pass it to
 * ViewModelProviders, which calls create with the class it needs.
 */
package com.galrolor.wanourhy.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galrolor.wanourhy.data.UnifyRepository
import com.galrolor.wanourhy.ui.home.HomeViewModel
import com.galrolor.wanourhy.ui.login.LoginViewModel
import com.galrolor.wanourhy.ui.register.RegisterViewModel

/**
 * Builds the view models that take (Application, UnifyRepository).
 */
class AppViewModelFactory private constructor(
    private val application: Application,
    private val repository: UnifyRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches a superclass of the listed type, and the checks run in
            // order. Asking for ViewModel::class.java itself therefore returns a HomeViewModel.
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(application, repository) as T
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> LoginViewModel(application, repository) as T
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> RegisterViewModel(application, repository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
        }
    }

    companion object {
        @Volatile
        private var instance: AppViewModelFactory? = null

        @JvmStatic
        fun getInstance(application: Application): AppViewModelFactory {
            // Double-checked locking on the volatile field. A thread that finds an instance never
            // locks, and two threads racing on the first call still build only one factory.
            return instance ?: synchronized(AppViewModelFactory::class.java) {
                // Only the application from the first call is kept. Later calls return the same
                // factory and ignore the application they pass.
                instance ?: AppViewModelFactory(application, UnifyRepository.instance).also { instance = it }
            }
        }
    }
}
