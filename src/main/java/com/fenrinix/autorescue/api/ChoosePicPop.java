package com.fenrinix.autorescue.api;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenrinix.autorescue.R;

/**
 * Bottom-anchored picker with three buttons that forward to OnCheckListener; none of the clicks
 * dismisses the popup, so the listener has to call dismiss().
 */
public class ChoosePicPop extends PopupWindow {

    private Button button1,button2,button3;
    private OnCheckListener onCheckListener;

    public ChoosePicPop(Context context) {
        super(context);

        init(context);
    }

    public ChoosePicPop(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    public ChoosePicPop(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);

        init(context);
    }

    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.choose_pic_layout, null);
        button1 = view.findViewById(R.id.buttonCamera);
        button2 = view.findViewById(R.id.buttonPhoto);
        button3 = view.findViewById(R.id.buttonCancel);

        setOutsideTouchable(false);
        // PopupWindow needs a background drawable to close on the back key on older Android
        // releases.
        setBackgroundDrawable(new BitmapDrawable());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: full width, height of the inflated layout.
        setWidth(-1);
        setHeight(-2);
        setContentView(view);

        // The listener is read at click time, so it can be set after init(); with none set, clicks
        // do nothing.
        button1.setOnClickListener(v -> {
            if (onCheckListener!=null) {
                onCheckListener.onCamera();
            }
        });
        button2.setOnClickListener(v -> {
            if (onCheckListener!=null) {
                onCheckListener.onPhoto();
            }
        });
        button3.setOnClickListener(v -> {
            if (onCheckListener!=null) {
                onCheckListener.onCancel();
            }
        });
    }

    /**
     * The view only supplies the window; the popup sits at the bottom edge with no offset.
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
