package com.fenrinix.autorescue.base;

import android.content.Intent;

import com.android.app.page.BaseFragment;
import com.android.net.HttpResponse;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

/**
 * Base of the app's fragments that show a loading dialog and take pictures: getTakePhoto()
 * starts a camera or gallery pick, whose pictures come back to takeSuccess.
 */
public abstract class ProFragment extends BaseFragment implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    /** Shows the loading dialog of the page that holds this fragment (a ProActivity). */
    public void showLoadDialog() {
        if (getActivity() instanceof ProActivity) {
            ((ProActivity) getActivity()).showLoadDialog();
        }
    }

    public void dissDialog() {
        if (getActivity() instanceof ProActivity) {
            ((ProActivity) getActivity()).dissDialog();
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

    /** Made on first use, answering to this fragment. */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /** Hands results to the TakePhoto, once one has started a pick. */
    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showToast(msg);
    }

    @Override
    public void takeCancel() {
    }
}
