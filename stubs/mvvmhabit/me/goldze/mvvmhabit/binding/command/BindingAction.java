// Stand-in for MVVMHabit's BindingAction: a no-argument action run by a BindingCommand.
package me.goldze.mvvmhabit.binding.command;

public interface BindingAction extends BindingCommand.Executable<Object> {
}
