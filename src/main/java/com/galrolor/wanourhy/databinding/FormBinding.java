/*
 * Binds a form's text fields to the view model both ways. Each keystroke is copied into the view
 * model field at the same index. Each rebind copies those fields back into the text fields and
 * hands the buttons to bindCommands. The same index is used for the text field, the view model
 * field and the observed slot.
 */
package com.galrolor.wanourhy.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import me.goldze.mvvmhabit.binding.command.BindingCommand;
import me.goldze.mvvmhabit.binding.viewadapter.view.ViewAdapter;

/**
 * Shared part of the login and register bindings: text fields bound both ways to the view
 * model's ObservableFields, and buttons bound to its commands.
 */
abstract class FormBinding<VM> extends ViewModelBinding<VM> {
    private final EditText[] fields;

    FormBinding(@Nullable Object bindingComponent, View root, EditText... fields) {
        // One local field slot per text field, so slot i in updateRegistration is the view model
        // field of text field i.
        super(bindingComponent, root, fields.length);
        this.fields = fields;
        for (int i = 0; i < fields.length; i++) {
            final int index = i;
            fields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing before a view model is set has no field to write into, so the text
                    // stays only in the view.
                    ObservableField<String> field = mViewModel == null ? null : field(mViewModel, index);
                    // The equality check stops a loop. Typing "ab" sets the field, the field
                    // change triggers a rebind, and bind then finds "ab" in both places, so it
                    // neither calls setText nor fires this watcher again.
                    if (field != null && !TextUtils.equals(s, field.get())) {
                        field.set(s.toString());
                    }
                }
            });
        }
    }

    /** The view model's field bound to text field {@code index}. */
    abstract ObservableField<String> field(VM viewModel, int index);

    /** Binds the buttons to the view model's commands. */
    abstract void bindCommands(VM viewModel);

    @Override
    void bind(VM viewModel) {
        for (int i = 0; i < fields.length; i++) {
            ObservableField<String> field = field(viewModel, i);
            // Registering the field in slot i makes a later set on it call onFieldChange, which
            // schedules the next bind.
            updateRegistration(i, field);
            // Text is written only when it differs, so a rebind caused by typing leaves the text
            // field, and the cursor with it, untouched.
            if (!TextUtils.equals(fields[i].getText(), field.get())) {
                fields[i].setText(field.get());
            }
        }
        // Commands are attached again on every bind, so they follow a view model that has been
        // replaced.
        bindCommands(viewModel);
    }

    static void onClick(View view, BindingCommand<?> command) {
        // The view's click runs the command through the mvvmhabit click adapter.
        ViewAdapter.onClickCommand(view, command, false);
    }
}
