// Stand-in for MVVMHabit's BindingCommand: a command a layout binds to a view event; execute() runs its action.
package me.goldze.mvvmhabit.binding.command;

public class BindingCommand<T> {
    private final Executable<? super T> execute;

    /** Takes a BindingAction; the parameter's type names T so that Kotlin can infer T for BindingCommand(BindingAction { }). */
    public BindingCommand(Executable<? super T> execute) {
        this.execute = execute;
    }

    public void execute() {
        if (execute != null) {
            execute.call();
        }
    }

    /** The no-argument action of a command whose parameter type is T; BindingAction is the one for any T. */
    public interface Executable<T> {
        void call();
    }
}
