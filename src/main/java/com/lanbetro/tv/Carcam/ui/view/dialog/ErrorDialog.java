/*
 * Shows a message in a dialog with the TranDialog style, built from the dialog_error layout, with
 * one or two buttons that close it until their listeners are replaced.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

/**
 * 提示对话框：显示一条消息。type 0 只有一个确定按钮（btn_2）；type 1 有 btn_1、btn_2 两个按钮。
 * 按钮默认关闭对话框，setBtn1Listener / setBtn2Listener 可替换。
 */
public class ErrorDialog extends Dialog {
    private final Button btn_1;
    private final Button btn_2;

    public ErrorDialog(Context context, String message) {
        // Single-button form: type 0 hides btn_1 and leaves only btn_2.
        this(context, message, 0);
    }

    public ErrorDialog(Context context, String message, int type) {
        super(context, R.style.TranDialog);
        setContentView(R.layout.dialog_error);
        ((TextView) findViewById(R.id.error_dialog_msg)).setText(message);
        btn_1 = findViewById(R.id.error_dialog_btn_1);
        btn_2 = findViewById(R.id.error_dialog_btn_2);
        // Any type other than 1 hides btn_1, and btn_2 is always shown.
        btn_1.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Both buttons share one listener, so each closes the dialog by default; a listener passed
        // to setBtn1Listener or setBtn2Listener replaces it and must call dismiss itself if the
        // dialog should close.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btn_1.setOnClickListener(dismiss);
        btn_2.setOnClickListener(dismiss);
    }

    public Button getBtn_1() {
        return btn_1;
    }

    public Button getBtn_2() {
        return btn_2;
    }

    public void setBtn1Listener(View.OnClickListener listener) {
        btn_1.setOnClickListener(listener);
    }

    public void setBtn2Listener(View.OnClickListener listener) {
        btn_2.setOnClickListener(listener);
    }
}
