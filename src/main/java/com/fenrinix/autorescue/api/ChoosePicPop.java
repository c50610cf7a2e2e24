/*
 * Shows a full-width popup at the bottom of a window with camera, photo and cancel buttons, and
 * passes each tap to one OnCheckListener. Every constructor ends in init, so the popup is sized
 * and wired as soon as it is built. The click handlers read the listener field at tap time, so
 * setOnCheckListener can be called before or after show, and a later call replaces the earlier
 * listener. No handler here dismisses the popup; closing it is left to whoever gets the callbacks.
 */
package com.fenrinix.autorescue.api;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenrinix.autorescue.R;

public class ChoosePicPop extends PopupWindow {

    private Button buttonCamera,buttonPhoto,buttonCancel;
    private OnCheckListener onCheckListener;

    public ChoosePicPop(Context context) {
        super(context);

        init(context);
    }

    public ChoosePicPop(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    public ChoosePicPop(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        init(context);
    }

    public void init(Context context) {
        // A null root drops the size attributes on the layout's root, so the window size comes
        // from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.choose_pic_layout, null);
        buttonCamera = view.findViewById(R.id.buttonCamera);
        buttonPhoto = view.findViewById(R.id.buttonPhoto);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        // Full width, height of the inflated layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);

        buttonCamera.setOnClickListener(v -> {
            // Taps that come before a listener is set do nothing.
            if (onCheckListener!=null) {
                onCheckListener.onCamera();
            }
        });
        buttonPhoto.setOnClickListener(v -> {
            if (onCheckListener!=null) {
                onCheckListener.onPhoto();
            }
        });
        buttonCancel.setOnClickListener(v -> {
            if (onCheckListener!=null) {
                onCheckListener.onCancel();
            }
        });
    }

    /**
     * The view only supplies the window to attach to, so it must already be attached. Zero offsets
     * put the popup flush with that window's bottom edge.
     */
    public void show(View view) {
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    public OnCheckListener getOnCheckListener() {
        return onCheckListener;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onCamera();
        void onPhoto();
        void onCancel();
    }
}
