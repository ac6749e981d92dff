/*
 * Binding for the register screen. Its three text fields follow the view model's user name,
 * password and repeated password both ways through FormBinding, and the register button triggers
 * the view model's command.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.register.RegisterViewModel;

/**
 * Binding of activity_register: user name, password and confirmation fields and the register
 * button.
 */
public class ActivityRegisterBinding extends FormBinding<RegisterViewModel> {
    public ActivityRegisterBinding(Object bindingComponent, View root) {
        // The views are indexed 0 for the user name, 1 for the password and 2 for the repeated
        // password, matching field below.
        super(bindingComponent, root, root.findViewById(R.id.et_username), root.findViewById(R.id.et_password),
                root.findViewById(R.id.et_password1));
    }

    @Override
    ObservableField<String> field(RegisterViewModel viewModel, int index) {
        // Index 0 is the user name, 1 is the password, and anything else is the repeated password.
        return index == 0 ? viewModel.getUserName() : index == 1 ? viewModel.getPassword() : viewModel.getPassword1();
    }

    @Override
    void bindCommands(RegisterViewModel viewModel) {
        onClick(getRoot().findViewById(R.id.bt_register), viewModel.getRegisterOnClick());
    }
}
