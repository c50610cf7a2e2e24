package com.fenrinix.autorescue.base;

import android.app.ProgressDialog;

import com.android.app.page.BaseActivity;
import com.android.net.HttpResponse;

/**
 * Base of the app's pages that show a loading dialog while a request runs.
 */
public abstract class ProActivity extends BaseActivity {

    private ProgressDialog loadDialog;

    /** Shows the loading dialog; the back key closes it. Showing it twice shows one. */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(this);
            loadDialog.setMessage("加载中...");
            loadDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    public void dissDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /** An answer, or a failure, ends the wait that showLoadDialog() shows. */
    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        dissDialog();
    }

    @Override
    public void onHttpFailure(HttpResponse response) {
        super.onHttpFailure(response);
        dissDialog();
    }

    @Override
    protected void onDestroy() {
        dissDialog();
        super.onDestroy();
    }
}
