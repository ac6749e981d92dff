// Stand-in for lib_zxing's camera scanner screen: it has no camera, so it returns the text given in its launching intent's CodeUtils.RESULT_STRING extra, or cancels when there is none.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(CodeUtils.RESULT_STRING);
        if (text != null) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                    .putExtra(CodeUtils.RESULT_STRING, text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
