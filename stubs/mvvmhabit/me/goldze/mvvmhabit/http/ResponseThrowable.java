// Stand-in for MVVMHabit's ResponseThrowable: the error RxUtils.exceptionTransformer() turns every failure into, with a code and a readable message.
package me.goldze.mvvmhabit.http;

public class ResponseThrowable extends Exception {
    public int code;

    /**
     * The message goes to getMessage(), unlike the library's ResponseThrowable, which has a public
     * message field.
     */
    public ResponseThrowable(Throwable throwable, int code, String message) {
        super(message, throwable);
        this.code = code;
    }
}
