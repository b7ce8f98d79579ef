/*
 * Shows the dash camera's memory card usage in three lists and lets the user format the card or
 * delete one category of recordings over a TCP link. initData loads the strings, registers on the
 * EventBus and binds TCPCommService; once bound, it asks the camera for figures whose replies
 * arrive as BusEvents in onEventMainThread, which fills the adapters. Clicks on a list check the
 * connection and firmware version, then open a confirmation dialog built by getView, whose confirm
 * button sends the command. Send results and reply events then replace the dialog. A single Dialog
 * field is shared by every flow, and AllowFormate blocks a second format until the card reports a
 * nonzero total or a format fails.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.setting.adapter.CategoryAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.FomateAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.SumAdapter;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class activity_TF_manager extends BaseActivity {
    private final String TAG = "activity_TF_manager";
    /**
     * Style codes passed to getView to choose the layout and the confirm action; the one-button
     * notice uses the literal 3 rather than a named constant.
     */
    private final int dialog_ask = 0;
    private final int inform = 1;
    private final int eraseImageOnly = 67;
    private final int eraseVedioOnly = 68;
    private final int eraseCommonOnly = 69;
    private String disConnect_Carcam;
    /**
     * Format gate: cleared once a format command is sent, and set again by a failure reply or by a
     * space reply with nonzero total.
     */
    private boolean AllowFormate = true;

    /**
     * sAdapter shows total and free space, cAdapter shows per-category sizes and starts deletions,
     * fAdapter holds the format entry.
     */
    private SumAdapter sAdapter;

    private CategoryAdapter cAdapter;

    private FomateAdapter fAdapter;
    @BindView(id = R.id.category)
    private ListView lv_category;
    @BindView(id = R.id.sum)
    private ListView lv_sum;
    @BindView(id = R.id.formate)
    private ListView lv_fomate;
    /**
     * Shared by every flow; getDialog dismisses whatever it holds before replacing it, so only one
     * dialog is on screen at a time.
     */
    private Dialog dialog;
    @BindView(id = R.id.titleTv)
    private TextView title;
    /**
     * Default listener for every dialog button; confirm styles replace it only on btn_1, so btn_2
     * stays a cancel button.
     */
    private DisClickListener dismissListener;
    private String will_clear_TF;
    private String will_delete_photos;
    private String will_delete_related_vedio;
    private String will_delete_normal_vedio;
    private String go_formate_TF;
    private String formating;
    private String please_pay_attention;
    private String operation_success;
    private String operation_fail;
    private String deleting_photos;
    private String deleting_related_vedio;
    private String deleting_normal_vedio;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_tf_manager);
    }

    @Override
    public void initData() {
        super.initData();
        AllowFormate = true;
        Resources res = getResources();
        title.setText(getString(R.string.tf_manager));
        disConnect_Carcam = res.getString(R.string.DisConnect_Carcam);
        will_clear_TF = res.getString(R.string.Will_clear_TF);
        will_delete_photos = res.getString(R.string.will_delete_photos);
        will_delete_related_vedio = res.getString(R.string.will_delete_related_vedio);
        will_delete_normal_vedio = res.getString(R.string.will_delete_normal_vedio);
        go_formate_TF = res.getString(R.string.Go_formate_TF);
        deleting_photos = res.getString(R.string.Deleting_photos);
        deleting_related_vedio = res.getString(R.string.Deleting_related_vedio);
        deleting_normal_vedio = res.getString(R.string.Deleting_normal_vedio);
        formating = res.getString(R.string.Formating);
        operation_success = res.getString(R.string.operation_success);
        operation_fail = res.getString(R.string.operation_fail);
        please_pay_attention = res.getString(R.string.Please_pay_attention);
        dismissListener = new DisClickListener();
        // Registered before binding, so the activity is already subscribed when replies to the
        // requests sent on connect arrive.
        EventBus.getDefault().register(this);

        // The field is handed to bindService as the connection, and the bound TCPCommService is
        // later reached through getmTCPCommService().
        TCPService = new TCPService(new ITCPBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Query SD card space and file sizes once connected
                TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
                TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });

        GobindService();
    }

    private void GobindService() {
        Intent inttcpservice = new Intent(activity_TF_manager.this, TCPCommService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(inttcpservice, TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (TCPService != null) {
            unbindService(TCPService);

        }
        // Drops any pending delayed re-query, so the handler does not send requests after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        sAdapter = new SumAdapter(this);
        cAdapter = new CategoryAdapter(this);
        fAdapter = new FomateAdapter(this);
        Resources res = getResources();
        sAdapter.setData(res.getStringArray(R.array.TF_sum));
        cAdapter.setData(res.getStringArray(R.array.TF_category));
        fAdapter.setData(res.getStringArray(R.array.TF_formate));
        // A transparent selector hides the press highlight on all three lists.
        lv_sum.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv_category.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv_fomate.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv_sum.setAdapter(sAdapter);
        lv_category.setAdapter(cAdapter);
        lv_fomate.setAdapter(fAdapter);
        // Only the format and category lists react to clicks; the sum list is display only.
        lv_fomate.setOnItemClickListener(new formate_listener());
        lv_category.setOnItemClickListener(new Category_Onitem_Listener());

    }

    private TCPService TCPService;


    /**
     * greenrobot EventBus calls this on the main thread, so adapters and dialogs can be touched
     * directly. Events are told apart by their text, with some matched case-sensitively and others
     * ignoring case.
     */
    public void onEventMainThread(BusEvent event) {
        Log.e("activity_TF_manager", event.getText());
        if (event.getText().equals("format_sd_card_reply")) {
            // The format result is shown as the format title plus the success or fail text.
            processCommandReply(event.getCommandreply(), go_formate_TF);
        } else if (event.getText().equalsIgnoreCase("get_sd_info_reply")) {
            Log.e("activity_TF_manager", "获取到sd卡info");
            long total = event.getTotalspace();
            long free = event.getFreespace();
            sAdapter.setSum("" + FileUtils.FormetFileSize(total));
            sAdapter.setFree("" + FileUtils.FormetFileSize(free));
            sAdapter.notifyDataSetChanged();
            // A zero total keeps this loop going: each reply schedules another query one second
            // later, and formatting is only re-enabled once a nonzero total arrives.
            if (total == 0) {
                // Card still mounting, query again later
                Log.e("activity_TF_manager", "mout中，继续查询");
                // handleMessage resends both requests, which produces another get_sd_info_reply.
                handler.sendEmptyMessageDelayed(MESSAGE_GET_SD_FILE_SPACE_SITUATION, 1000);
            } else {
                AllowFormate = true;
            }
        } else if (event.getText().equals("get_file_info_reply")) {
            long normal = event.getCommonvideosize();
            long alert = event.getAlarmvideosize();
            long image = event.getAlarmjpgsize();
            // Each byte count is turned into display text by FileUtils.FormetFileSize before going
            // into the category list.
            cAdapter.setImage(FileUtils.FormetFileSize(image));
            cAdapter.setCommon(FileUtils.FormetFileSize(normal));
            cAdapter.setAlarm(FileUtils.FormetFileSize(alert));
            cAdapter.notifyDataSetChanged();
        } else if (event.getText().equals("delete_carcam_common_video_reply")) {
            Log.e("activity_TF_manager", "删除循环视频结果 ： " + event.getCommandreply());
        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_video_reply")) {

        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_img_reply")) {

        } else if (event.getText().equalsIgnoreCase("socket_connect_close")) {
            Log.e("activity_TF_manager", "socket_connect_close");
            // Style 3 shows only the title and btn_3, which dismisses the dialog.
            dialog = getDialog(getView(3, disConnect_Carcam));
            dialog.show();

        } else if (event.getText().equalsIgnoreCase("delete_all_alarm_img")) {
            Log.e("activity_TF_manager", "删除了所有照片");
            // Closes the "deleting" notice opened by an erase listener, then resends both requests
            // so the shown sizes reflect the deletion.
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
        } else if ((event.getText().equalsIgnoreCase("delete_all_alarm_video"))) {
            Log.e("activity_TF_manager", "删除了所有关联视频");
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
        } else if ((event.getText().equalsIgnoreCase("delete_all_common_video"))) {
            Log.e("activity_TF_manager", "删除了所有照片");
            dialog.dismiss();
            TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
            TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
        }
    }

    class formate_listener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The connection state comes from a global flag rather than the bound service.
            if (!Constant.CarRecordContant.bConnected) {
                dialog = getDialog(getView(3, disConnect_Carcam));
                dialog.show();
                return;
            }
            // The firmware version is read from the "zzService" preferences under "hv"; if absent,
            // the default "UnKnow" is checked instead.
            SharedPreferences share = getSharedPreferences("zzService", Context.MODE_PRIVATE);
            String sv = share.getString("hv", "UnKnow");
            Log.e("activity_TF_manager", ifVersionLower0018(sv) + "");
            if (ifVersionLower0018(sv)) {
                Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog_ask layout wires btn_1 to GoFormateListener, so formatting needs a
            // second, explicit confirmation.
            dialog = getDialog(getView(dialog_ask, go_formate_TF));
            dialog.show();
        }
    }

    /**
     * DecimalFormat with the English locale always writes a dot, so Double.valueOf can parse the
     * text back. For example, 3.14159 becomes "3.14" and then 3.14.
     */
    private double processFloat(double num) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        df.applyPattern("0.00");
        return Double.valueOf(df.format(num));
    }

    class GoFormateListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Returns without feedback if the service is not bound yet.
            if (TCPService.getmTCPCommService() == null) return;
            if (AllowFormate) {
                // The send result is posted to the handler, so the dialog work in case 32783 runs
                // on the thread that owns the handler.
                TCPService.getmTCPCommService().SendSDOpToCarcam(32783, new CommMsgCallBack() {
                    @Override
                    public void onCommMsgSendResult(boolean result) {
                        Message msg = new Message();
                        msg.what = 32783;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                // Shown while AllowFormate is false, that is, after a format was sent and before
                // the card reports a nonzero total.
                Toast.makeText(activity_TF_manager.this, getString(R.string.tf_mounting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class DisClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Closes whichever dialog the shared field currently holds, which is the one whose
            // button was pressed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class Category_Onitem_Listener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!Constant.CarRecordContant.bConnected) {
                dialog = getDialog(getView(3, disConnect_Carcam));
                dialog.show();
                return;
            }
            SharedPreferences share = getSharedPreferences("zzService", Context.MODE_PRIVATE);
            String sv = share.getString("hv", "UnKnow");
            if (ifVersionLower0018(sv)) {
                Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();
                return;
            }
            // Position 0 erases common videos, 1 related videos and 2 images; any other position
            // does nothing.
            switch (position) {
                case 0:
                    dialog = getDialog(getView(eraseCommonOnly, please_pay_attention));
                    dialog.show();
                    break;
                case 1:
                    dialog = getDialog(getView(eraseVedioOnly, please_pay_attention));
                    dialog.show();
                    break;
                case 2:
                    dialog = getDialog(getView(eraseImageOnly, please_pay_attention));
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Dismisses any showing dialog first, so replacing it never stacks windows. The new dialog
     * uses TranDialog and ignores outside touches, so only its buttons or later code can close it.
     */
    private Dialog getDialog(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity_TF_manager.this, R.style.TranDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Inflates a fresh layout on every call. All three buttons start with dismissListener, then
     * the style sets what is visible and, for confirm styles, replaces btn_1's listener. A style
     * with no case leaves the layout's defaults.
     */
    private View getView(int style, String title) {
        View view = View.inflate(this, R.layout.dialog_sendmessage, null);
        TextView title_tv = view.findViewById(R.id.dialog_login_tv_1);
        TextView tv_2 = view.findViewById(R.id.dialog_login_tv_2);
        Button btn_1 = view.findViewById(R.id.dialog_btn_1);
        Button btn_2 = view.findViewById(R.id.dialog_btn_2);
        Button btn_3 = view.findViewById(R.id.dialog_btn_3);
        LinearLayout container = view.findViewById(R.id.ll_login_dialog_all_container);
        LinearLayout btn_container = view.findViewById(R.id.ll_login_dialog_btn_container);
        btn_1.setOnClickListener(dismissListener);
        btn_2.setOnClickListener(dismissListener);
        btn_3.setOnClickListener(dismissListener);
        switch (style) {
            case dialog_ask:
                title_tv.setText(title);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_clear_TF);
                container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoFormateListener());
                break;
            // No buttons are shown, and outside touches are ignored, so this notice stays until a
            // reply event dismisses it or getDialog replaces it.
            case inform:
                container.setVisibility(View.VISIBLE);
                title_tv.setText(title);
                tv_2.setVisibility(View.GONE);
                btn_1.setVisibility(View.GONE);
                btn_2.setVisibility(View.GONE);
                btn_3.setVisibility(View.GONE);
                break;
            case 3:
                container.setVisibility(View.VISIBLE);
                title_tv.setText(title);
                tv_2.setVisibility(View.GONE);
                btn_1.setVisibility(View.GONE);
                btn_2.setVisibility(View.GONE);
                btn_3.setVisibility(View.VISIBLE);
                break;
            case eraseImageOnly:
                title_tv.setText(title);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_photos);
                container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseImageListener());
                break;
            case eraseVedioOnly:
                title_tv.setText(title);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_related_vedio);
                container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseVedioListener());
                break;
            case eraseCommonOnly:
                title_tv.setText(title);
                tv_2.setVisibility(View.VISIBLE);
                tv_2.setText(will_delete_normal_vedio);
                container.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.VISIBLE);
                btn_1.setVisibility(View.VISIBLE);
                btn_2.setVisibility(View.VISIBLE);
                btn_3.setVisibility(View.GONE);
                btn_1.setOnClickListener(new GoEraseCommonListener());
                break;
        }
        return view;
    }

    /**
     * The handler's code for the delayed re-query; it is distinct from 32783, which carries the
     * format send result.
     */
    private final int MESSAGE_GET_SD_FILE_SPACE_SITUATION = 1;

    class GoEraseImageListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TCPService.getmTCPCommService() == null) return;
            dialog = getDialog(getView(inform, deleting_photos));
            dialog.show();
            // Deletions go through SendConfigToCarcam with no callback. Completion arrives as a
            // delete_all_* event, which closes this notice and refreshes the sizes.
            TCPService.getmTCPCommService().SendConfigToCarcam(32785, null);
        }

    }

    class GoEraseVedioListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TCPService.getmTCPCommService() == null) return;
            dialog = getDialog(getView(inform, deleting_related_vedio));
            dialog.show();
            TCPService.getmTCPCommService().SendConfigToCarcam(32787, null);
        }

    }

    class GoEraseCommonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TCPService.getmTCPCommService() == null) return;
            dialog = getDialog(getView(inform, deleting_normal_vedio));
            dialog.show();
            TCPService.getmTCPCommService().SendConfigToCarcam(32789, null);
        }

    }

    /**
     * Built with no looper argument during field setup, so it runs on the activity's main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 32783:
                    // If the send failed, nothing is shown and AllowFormate stays true, so the
                    // user can tap confirm again.
                    if ((boolean) msg.obj) {
                        Log.e("activity_TF_manager", "格式化命令推送成功");
                        // Blocks repeat formats until a space reply with nonzero total or a
                        // failure reply.
                        AllowFormate = false;
                        dialog = getDialog(getView(inform, formating));
                        dialog.show();
                    }
                    break;
                case MESSAGE_GET_SD_FILE_SPACE_SITUATION:
                    // Any exception from the delayed re-query, such as when getmTCPCommService()
                    // returns null, is logged instead of crashing.
                    try {
                        TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
                        TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
                    } catch (Exception e) {
                        Log.e("activity_TF_manager", e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A reply of 0 means failure and re-enables formatting. A reply of 1 means success: it
     * requeries the card and leaves AllowFormate false until a nonzero total comes back. Any other
     * value is ignored.
     */
    private void processCommandReply(int reply, String opName) {
        switch (reply) {
            case 0:
                Log.e("activity_TF_manager", "失败");
                AllowFormate = true;
                dialog = getDialog(getView(3, opName + operation_fail));
                dialog.show();
                break;
            case 1:
                Log.e("activity_TF_manager", "成功");
                TCPService.getmTCPCommService().SendSDOpToCarcam(32775, null);
                TCPService.getmTCPCommService().SendSDOpToCarcam(32777, null);
                dialog = getDialog(getView(3, opName + operation_success));
                dialog.show();
                break;
            default:
                break;
        }
    }

    // True when the firmware version (3rd and 4th chars) is below "18"
    private boolean ifVersionLower0018(String version) {
        Log.e("activity_TF_manager", version);
        char[] chars = version.toCharArray();
        // Characters are compared by code, so letters or digits above '1' at index 2 count as new
        // enough. For example, "AB17" gives true, "AB18" gives false, and "UnKnow" has 'K' at
        // index 2, so it gives false.
        if (chars[2] < '1') {
            return true;
        } else if (chars[2] == '1' && chars[3] < '8') {
            return true;
        }
        return false;
    }
}
