// Stand-in for the outside Android toolkit's page base (not served by any registry): a
// FragmentActivity that sets its layout, injects views and binds clicks, then calls onPrepare
// and onHttpRequest; it keeps the user map and login flag, asks run-time permissions and shows
// fragments in one container.
package com.android.app.page;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.android.annotation.ViewUtils;
import com.android.app.manager.ActivityManager;
import com.android.net.HttpResponse;
import com.android.net.OnHttpListener;

import java.util.Map;

/**
 * Order: onCreate sets the layout of setContentLayoutById() and injects @ViewInject fields and
 * @OnClick methods; after the subclass's onCreate (in onPostCreate) come onPrepare() and then
 * onHttpRequest().
 */
public abstract class BaseActivity extends FragmentActivity implements OnHttpListener {

    protected abstract int setContentLayoutById();

    /** Id of the view addFragment puts fragments into. */
    protected int setFragmentContainerViewById() {
        return 0;
    }

    /** Sets the page up; views are injected already. */
    protected void onPrepare() {
    }

    /** Issues the page's first requests, after onPrepare. */
    public void onHttpRequest() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(setContentLayoutById());
        ViewUtils.inject(this, getWindow().getDecorView());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onPrepare();
        onHttpRequest();
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
    }

    @Override
    public void onHttpFailure(HttpResponse response) {
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** The stored user map (a copy: change it, then setUserInfo). */
    public Map<String, String> getUserInfo() {
        return UserStore.getUserInfo(this);
    }

    /** Replaces the stored user map. */
    public void setUserInfo(Map<String, String> userInfo) {
        UserStore.setUserInfo(this, userInfo);
    }

    public boolean isLogin() {
        return UserStore.isLogin(this);
    }

    public void setLogin(boolean login) {
        UserStore.setLogin(this, login);
    }

    /** Starts the page with the bundle's entries as extras. */
    public void startActivity(Class<?> page, Bundle extras) {
        Intent intent = new Intent(this, page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Shows the fragment of that class in the container: an added one is shown again (and
     * resumed), a new one is made with the arguments; the others in the container are hidden
     * and paused.
     */
    public void addFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        int container = setFragmentContainerViewById();
        String tag = fragmentClass.getName();
        Fragment target = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != target && fragment.getId() == container && !fragment.isHidden()) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                fragment.setUserVisibleHint(false);
            }
        }
        if (target == null) {
            target = manager.getFragmentFactory().instantiate(getClassLoader(), tag);
            if (args != null) {
                target.setArguments(args);
            }
            transaction.add(container, target, tag);
        } else {
            transaction.show(target).setMaxLifecycle(target, Lifecycle.State.RESUMED);
        }
        target.setUserVisibleHint(true);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Asks for the permissions not granted yet; the answer comes to onRequestPermissionsSucceed
     * (all granted, at once when nothing was missing) or onRequestPermissionsFailed.
     */
    public void checkRunTimePermissions(String[] permissions) {
        String[] missing = Permissions.missing(this, permissions);
        if (missing.length == 0) {
            onRequestPermissionsSucceed(Permissions.REQUEST_CODE, permissions, Permissions.allGranted(permissions));
        } else {
            ActivityCompat.requestPermissions(this, missing, Permissions.REQUEST_CODE);
        }
    }

    @Override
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
