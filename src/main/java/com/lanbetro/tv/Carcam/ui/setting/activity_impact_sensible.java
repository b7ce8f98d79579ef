/*
 * Shows a four-row picker for the connected camera's impact sensitivity and sends the chosen code
 * as config command 28681 through the bound TCPCommService. In initData, the firmware version
 * saved under "hv" decides whether the old codes (6, 7, 8) or the new ones (0x08, 0x0c, 0x0e, plus
 * 0xfe to switch off) are used. That choice drives both what is sent and how the saved
 * "gensor_level" string is read. A tap sends a code, and the send callback posts to handler, which
 * keeps the code in temp_level. The later device reply on the EventBus then either saves and marks
 * temp_level or redraws from the saved level.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_impact_sensible extends BaseActivity implements View.OnClickListener {	
	private final String TAG = "activity_impact_sensible";
	@BindView(id = R.id.titleTv)
    private TextView title;
	@BindView(id = R.id.iv_high)
    private ImageView iv_high;
	@BindView(id = R.id.tv_high)
    private TextView tv_high;
	
	@BindView(id = R.id.iv_medium)
    private ImageView iv_medium;
	@BindView(id = R.id.tv_medium)
    private TextView tv_medium;
	
	@BindView(id = R.id.iv_low)
    private ImageView iv_low;
	@BindView(id = R.id.tv_low)
    private TextView tv_low;
	
	@BindView(id = R.id.iv_shutdown)
    private ImageView iv_shutdown;
	@BindView(id = R.id.tv_shutdown)
    private TextView tv_shut;
	
	@BindView(id = R.id.container_high)
    private RelativeLayout rl_high;
	@BindView(id = R.id.container_medium)
    private RelativeLayout rl_medium;
	@BindView(id = R.id.container_low)
    private RelativeLayout rl_low;
	@BindView(id = R.id.container_shutdown)
    private RelativeLayout rl_shut;
	private TCPService TCPService;
	private PreferencesUtil preferencesUtil;
	private Dialog dialog;
	private String please_connect_machine,please_update_hv;
	/**
	 * Set once in initData by compareHardVersion, and selects the code set used by every click,
	 * restore and refresh.
	 */
	private boolean ifNewImapact = false; //是否为新版本碰撞灵敏度
	private List<ImageView> views = new ArrayList<ImageView>();
	
	/**
	 * Codes sent with command 28681 when ifNewImapact is false.
	 */
	private final int level_high = 6;
	private final int level_medium = 7;
	private final int level_low = 8;
	
	/**
	 * Codes for newer firmware; 0x08 is 8, the same number as level_low, so a saved "8" reads as
	 * low in the old set and as high in the new one.
	 */
	private final int new_level_high	=	0x08;
	private final int new_level_medium	=	0x0c;
	private final int new_level_low		=	0x0e;
	/**
	 * Switch-off code (254); onClick sends it only in the new mode, and old firmware gets the
	 * update dialog instead.
	 */
	private final int level_shutdown = 0xfe;
	/**
	 * Last code whose send succeeded, which is saved and shown when the device replies 1. It
	 * starts at 7, the old medium code, so a success reply with no successful send saves "7".
	 */
	private int temp_level = 7; //临时存放等级
	/**
	 * Built as a field while the activity is created on the main thread, so send results posted
	 * from the callbacks are handled where views and toasts may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 28681){
				   boolean result = (Boolean)msg.obj;
					// arg2 is 0 for the switch-off send and 1 for a level send, and both branches
					// take the same steps. Only temp_level changes here; the mark moves later,
					// when the device reply reaches onEventMainThread.
					if(msg.arg2 == 0){
						if(result){
							temp_level =  msg.arg1;
						}else{
							 ToastUtil.getShortToast(activity_impact_sensible.this,R.string.set_fail);
						}
					}else if(msg.arg2 == 1){
						if(result){
							temp_level =  msg.arg1;
						}else{
							 ToastUtil.getShortToast(activity_impact_sensible.this,R.string.set_fail);
						}
					}
			}
	};};
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_impact_sensible);
	}
	@Override
	public void initData() {
		super.initData();
		Resources resources = this.getResources();
		title.setText(getString(R.string.sensible));
		please_connect_machine = resources.getString(R.string.please_connect_machine);
		please_update_hv=resources.getString(R.string.please_update_hv);
		EventBus.getDefault().register(this);
		// 根据固件版本决定使用新旧两套灵敏度等级
		String hardVersion=getSharedPreferences("zzService",  Context.MODE_PRIVATE).getString("hv",null);
		Log.e(TAG, "当前固件版本 : "+hardVersion);
		compareHardVersion(hardVersion);
		TCPService = new TCPService();
		GobindService();
		preferencesUtil = new PreferencesUtil(this);
		rl_high.setOnClickListener(this);
		rl_medium.setOnClickListener(this);
		rl_low.setOnClickListener(this);
		rl_shut.setOnClickListener(this);
		// The order of views does not matter, because changeSensible matches by view id.
		views.add(iv_high);
		views.add(iv_medium);
		views.add(iv_low);
		views.add(iv_shutdown);
		// Saved as the decimal string of a code, for example "12" for new medium (0x0c); null or
		// an unmatched string marks medium.
		String level = preferencesUtil.getString("gensor_level", null);
		if(ifNewImapact){
			if(level != null){
				if(level.equals(""+new_level_high)){
					changeSensible(iv_high);
				}else if(level.equals(""+new_level_medium)){
					changeSensible(iv_medium);
				}else if(level.equals(""+new_level_low)){
					changeSensible(iv_low);
				}else if(level.equals(""+level_shutdown)){
					changeSensible(iv_shutdown);
				}else{
					changeSensible(iv_medium);
				}
			}else{
				changeSensible(iv_medium);
			}
		}else{
			if(level != null){
				if(level.equals(""+level_high)){
					changeSensible(iv_high);
				}else if(level.equals(""+level_medium)){
					changeSensible(iv_medium);
				}else if(level.equals(""+level_low)){
					changeSensible(iv_low);
				}else{
					changeSensible(iv_medium);
				}
			}else{
				changeSensible(iv_medium);
			}
		}
	}
	/**
	 * Versions below 16 use the old codes, so "15" gives old and "16" gives new; a non-numeric
	 * value such as "abc" makes parseInt throw and selects the new codes.
	 */
	private void compareHardVersion(String hardVersion){
		try {			
			if(hardVersion == null){
				ifNewImapact = false;
			}else{
				if (Integer.parseInt(hardVersion)<16) {
					Log.d(TAG, "是1.5之前老版本");
					ifNewImapact = false;
				}else{
					ifNewImapact = true;
					Log.d(TAG, "是1.5之后老版本");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			ifNewImapact = true;
		}
	}
	/**
	 * Handles the device's reply to command 28681. Reply 0 redraws from the stored level (medium
	 * when none is stored), and reply 1 stores and redraws temp_level as set by the send callback.
	 * Any other reply changes nothing.
	 */
	public void onEventMainThread(BusEvent event) {
		if(event.getText().equals("setfunc_gsensor_level_reply")){
			Log.e(TAG	,event.getCommandreply()+"");
			if(event.getCommandreply() == 0){
				ToastUtil.getShortToast(activity_impact_sensible.this,R.string.set_fail);
				reFreshUI(Integer.parseInt(preferencesUtil.getString("gensor_level", ""+(ifNewImapact ? new_level_medium : level_medium))));
			}else if(event.getCommandreply() == 1){
				ToastUtil.getShortToast(activity_impact_sensible.this,R.string.set_success);
				// Saved only when the device replies 1, so the next initData restores the level
				// the device confirmed.
				preferencesUtil.setString("gensor_level", ""+temp_level);
				reFreshUI(temp_level);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops bus replies reaching a closing screen, and the binding made in
		// GobindService is released next.
		EventBus.getDefault().unregister(this);
		if(TCPService != null){
			unbindService(TCPService);
		}
		super.onDestroy();
	}
	/**
	 * 绑定Service
	 */
	private void GobindService() {
		Intent localIntent = new Intent(this, TCPCommService.class);
		// The binding is released in onDestroy.
		bindService(localIntent, TCPService, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onClick(View view) {
		// The connection flag is checked before any row is handled, so nothing is sent and no mark
		// changes while disconnected.
		if(!Constant.CarRecordContant.bConnected){
			dialog = new ErrorDialog(this, please_connect_machine);
			dialog.show();
			return;
		}
		switch (view.getId()) {
		case R.id.container_high:
			if(ifNewImapact){
				setGSensorLevel(new_level_high);
			}else{
				setGSensorLevel(level_high);
			}
			break;
		case R.id.container_medium:
			if(ifNewImapact){
				setGSensorLevel(new_level_medium);
			}else{
				setGSensorLevel(level_medium);
			}
			break;
		case R.id.container_low:
			if(ifNewImapact){
				setGSensorLevel(new_level_low);
			}else{
				setGSensorLevel(level_low);
			}
			break;
		case R.id.container_shutdown:
			if(ifNewImapact){
				CloseImpact(level_shutdown);				
			}else{
				dialog = new ErrorDialog(this, please_update_hv);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void CloseImpact(final int stop) {
		// If no TCPCommService is available yet, nothing is sent and no message reaches handler.
		if(TCPService.getmTCPCommService()==null)
			return;
		TCPService.getmTCPCommService().SendConfigToCarcam(28681,
				stop, new CommMsgCallBack() {

					@Override
					public void onCommMsgSendResult(boolean sent) {
						// The send result goes to handler as a Message so it is processed on the
						// main thread's handler instead of in the callback.
						Message message = new Message();
						message.what = 28681;
						message.obj = sent;
						message.arg1 = stop;
						message.arg2 = 0;
						handler.sendMessage(message);
					}

				});
	}
	private void setGSensorLevel(final int level) {
		if(TCPService.getmTCPCommService()==null)
			return;
		TCPService.getmTCPCommService().SendConfigToCarcam(28681,
				level, new CommMsgCallBack() {

					@Override
					public void onCommMsgSendResult(boolean sent) {
						Message message = new Message();
						message.what = 28681;
						message.arg1 = level;
						message.arg2 = 1;
						message.obj = sent;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * The switch-off check sits outside the mode switches because 0xfe matches no case there; any
	 * other unmatched code leaves the marks unchanged.
	 */
	private void reFreshUI(int level){
		Log.e(TAG, "reFreshUI");
		if(level == level_shutdown){
			changeSensible(iv_shutdown);
		}
		if(ifNewImapact){
			switch (level) {
			case new_level_low:
				changeSensible(iv_low);
				break;
			case new_level_medium:
				changeSensible(iv_medium);
				break;
			case new_level_high:
				changeSensible(iv_high);
				break;
			default:
				break;
			}
		}else{
			switch (level) {
			case level_low:
				changeSensible(iv_low);
				break;
			case level_medium:
				changeSensible(iv_medium);
				break;
			case level_high:
				changeSensible(iv_high);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Shows every icon whose id equals the given view's id and hides the rest, so one call moves
	 * the mark.
	 */
	private void changeSensible(ImageView view){
		for (ImageView item : views) {
			if(item.getId()==view.getId()){
				item.setVisibility(View.VISIBLE);
			}else{
				item.setVisibility(View.GONE);
			}
		}
	}
}
