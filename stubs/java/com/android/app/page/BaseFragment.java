// Stand-in for the outside Android toolkit's fragment base (not served by any registry): an
// androidx Fragment that inflates its layout, injects views and binds clicks, then calls
// onPrepare and onHttpRequest; it shares the user map of BaseActivity and asks run-time
// permissions.
package com.android.app.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.annotation.ViewUtils;
import com.android.net.HttpResponse;
import com.android.net.OnHttpListener;

import java.util.Map;

/**
 * Order: onCreateView inflates setContentLayoutById(); onViewCreated injects @ViewInject fields
 * and @OnClick methods, then calls onPrepare() and onHttpRequest() (all before
 * onActivityCreated and onResume).
 */
public abstract class BaseFragment extends Fragment implements OnHttpListener {

    protected abstract int setContentLayoutById();

    /** Sets the page up; views are injected already. */
    protected void onPrepare() {
    }

    /** Issues the page's first requests, after onPrepare. */
    public void onHttpRequest() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(setContentLayoutById(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        onPrepare();
        onHttpRequest();
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
    }

    @Override
    public void onHttpFailure(HttpResponse response) {
    }

    /** Hook for a picked picture; the app's subclasses override it. */
    public void onImageSelectSucceed(Uri uri) {
    }

    /** Hook for a failed picture pick. */
    public void onImageSelectFailed(String msg) {
    }

    /** Shows the text; does nothing once the fragment has left its activity. */
    public void showToast(String text) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public Map<String, String> getUserInfo() {
        return UserStore.getUserInfo(requireContext());
    }

    public void setUserInfo(Map<String, String> userInfo) {
        UserStore.setUserInfo(requireContext(), userInfo);
    }

    /** Starts the page with the bundle's entries as extras. */
    public void startActivity(Class<?> page, Bundle extras) {
        startActivity(intent(page, extras));
    }

    /** Starts the page for a result that comes back to this fragment's onActivityResult. */
    @SuppressWarnings("deprecation")
    public void startActivityForResult(Class<?> page, Bundle extras, int requestCode) {
        startActivityForResult(intent(page, extras), requestCode);
    }

    private Intent intent(Class<?> page, Bundle extras) {
        Intent intent = new Intent(requireContext(), page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** As BaseActivity.checkRunTimePermissions, answered to this fragment. */
    @SuppressWarnings("deprecation")
    public void checkRunTimePermissions(String[] permissions) {
        String[] missing = Permissions.missing(requireContext(), permissions);
        if (missing.length == 0) {
            onRequestPermissionsSucceed(Permissions.REQUEST_CODE, permissions, Permissions.allGranted(permissions));
        } else {
            requestPermissions(missing, Permissions.REQUEST_CODE);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Permissions.REQUEST_CODE) {
            return;
        }
        if (Permissions.granted(grantResults)) {
            onRequestPermissionsSucceed(requestCode, permissions, grantResults);
        } else {
            onRequestPermissionsFailed(requestCode, permissions, grantResults);
        }
    }

    public void onRequestPermissionsSucceed(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRequestPermissionsFailed(int requestCode, String[] permissions, int[] grantResults) {
    }
}
