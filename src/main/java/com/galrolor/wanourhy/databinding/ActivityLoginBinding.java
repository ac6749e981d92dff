/*
 * Binding for the login screen. Its two text fields follow the view model's user name and password
 * both ways through FormBinding, and its login and register views trigger the view model's
 * commands.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.login.LoginViewModel;

/**
 * Binding of activity_login: user name and password fields, the login button and the register
 * link.
 */
public class ActivityLoginBinding extends FormBinding<LoginViewModel> {
    public ActivityLoginBinding(Object bindingComponent, View root) {
        // The order of the views fixes their index: 0 is the user name and 1 is the password, the
        // same indexes that field maps.
        super(bindingComponent, root, root.findViewById(R.id.et_username), root.findViewById(R.id.et_password));
    }

    @Override
    ObservableField<String> field(LoginViewModel viewModel, int index) {
        // Any index other than 0 maps to the password; FormBinding only asks for 0 and 1.
        return index == 0 ? viewModel.userName : viewModel.password;
    }

    @Override
    void bindCommands(LoginViewModel viewModel) {
        onClick(getRoot().findViewById(R.id.bt_login), viewModel.loginOnClick);
        onClick(getRoot().findViewById(R.id.tv_register), viewModel.goToRegisterOnClick);
    }
}
