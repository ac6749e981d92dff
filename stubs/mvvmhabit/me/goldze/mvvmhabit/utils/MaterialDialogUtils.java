// Stand-in for MVVMHabit's MaterialDialogUtils: builders for the material-dialogs dialogs the app and the base screens show.
package me.goldze.mvvmhabit.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public final class MaterialDialogUtils {
    private MaterialDialogUtils() {
    }

    /** A question with OK and cancel buttons; the caller adds onPositive and shows it. */
    public static MaterialDialog.Builder showBasicDialog(Context context, String content) {
        return new MaterialDialog.Builder(context)
                .title("提示")
                .content(content)
                .positiveText("确定")
                .negativeText("取消");
    }

    /** An indeterminate progress dialog with the given text that the user cannot dismiss. */
    public static MaterialDialog.Builder showIndeterminateProgressDialog(Context context, String content) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false);
    }
}
