/*
 * Shows the help text from the dialog_weipai_help layout under a fixed title, and its OK button
 * closes it.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanbetro.common.Carcam.R;

/**
 * “我的微拍”的帮助说明
 */
public class WeiPaiHelpDialog extends Dialog {

    public WeiPaiHelpDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_weipai_help);
        setTitle(R.string.weipai_help_title);
        // The layout must contain a view with id okBtn, or findViewById returns null here.
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
