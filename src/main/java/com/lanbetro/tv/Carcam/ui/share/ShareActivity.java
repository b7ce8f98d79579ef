/*
 * Lets the user post one image with a short description and a category to a share service. The
 * image comes from a "path" extra or from an ACTION_SEND stream URI. For a "path" image, a
 * background thread reads GPS data from the file, and the handler then starts AMap reverse
 * geocoding on the main thread; the results are kept in the coordinate and address fields. The
 * category is picked with two labels or returned over EventBus from another screen. Pressing share
 * gets an upload token, uploads the file to Qiniu, then posts the share record, and every network
 * outcome returns through the handler to update the UI.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
	private int typeId =2;// 分享类型  2-分享街景 3 -分享事故
	/**
	 * Message codes for the handler. They are posted from network callbacks so that progress,
	 * toasts and finish() run on the main thread.
	 */
	private final int MESSAGE_STOP_PROGRESS = 1;
	private final int MESSAGE_SHARE_SUCCESS = 2;
	private final int MESSAGE_SHARE_FAILURE = 3;// 上传图片或信息失败

	@BindView(id = R.id.img)
	ImageView img;

	@BindView(id = R.id.progress)
	ProgressBar progressBar;

	@BindView(id = R.id.descEdt)
	EditText descEdt;
	
	@BindView(id = R.id.shareBtn)
	Button shareBtn;

	@BindView(id = R.id.t1)
	TextView t1;
	@BindView(id = R.id.t2)
	TextView t2;
	@BindView(id = R.id.moretv)
	TextView moretv;
	
	@BindView(id = R.id.titleTv)
	TextView  titleTv;// 标题头
	private String typeName;// 分享类型名称 [xx]
	private PreferencesUtil preferencesUtil;
	private String latitude = null;    // gps 纬度
	private String longitude = null;   // gps 经度
	private String maker = null;       // 手机制造商	
	private String model = null;       // 手机型号
	private String address;            //地址

	protected IUserDataPresenter uPresenter;
	
	/**
	 * Starting point only: case 10 of the handler replaces it with the converted image coordinates
	 * before any geocode query is made.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897, 113.80302509109464);// 直接写死
	private GeocodeSearch geocoderSearch;

	/**
	 * Bound to the main looper, so background and callback threads send codes here instead of
	 * touching views directly.
	 */
	Handler handler = new Handler(){
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_SHARE_FAILURE:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ShareActivity.this, "获取上传token失败，上传失败", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SHARE_SUCCESS:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MESSAGE_STOP_PROGRESS:
				progressBar.setVisibility(View.GONE);
				break;
			// Sent by onEventMainThread after typeId and typeName have been set from the selected
			// category.
			case 0:
				// [分享类型]  #闪电测速#
				if(typeId == 3){// 分享事故
					t2.setTextColor(getResources().getColor(R.color.lightOrange));
					t1.setTextColor(getResources().getColor(R.color.light_gray));
				}else{// 分享街景
					t1.setText("#"+typeName+"#");
					t1.setTextColor(getResources().getColor(R.color.lightOrange));
					t2.setTextColor(getResources().getColor(R.color.light_gray));
				}
				
				break;
				
			// Sent by the GPS thread only after gaodeLatLng was set, so reading it here is safe
			// from null within this flow.
			case 10 :
				if(isFinishing()){
					return;
				}
				// isDestroyed exists only from API 17, so on older devices the NoSuchMethodError
				// is swallowed and only the isFinishing check applies.
				try {
					if(isDestroyed()){
						return;
					}
				} catch (NoSuchMethodError e) {
				}
				
				
				// 逆地址编码
				mapCoordinates = gaodeLatLng.longitude + "," + gaodeLatLng.latitude;// 返回结果的经度纬度
				// The search object is created here, before getAddress is called, because
				// getAddress uses the geocoderSearch field and needs it to be set first.
				geocoderSearch = new GeocodeSearch(ShareActivity.this);
				geocoderSearch.setOnGeocodeSearchListener(ShareActivity.this);
				latLonPoint = new LatLonPoint(gaodeLatLng.latitude, gaodeLatLng.longitude);
				getAddress(latLonPoint);// 传进来的是纬度 经度
				break;

			default:
				break;
			}
		}

	}; 
	private Bundle extras;
	
	LatLng gpsLatLng;
	LatLng gaodeLatLng;
	String gpsRaw;
	String latiRaw;
	String lontiRaw;
	public String path = null;
	private String action;
	private String mapCoordinates = null;// 地图坐标 经度,纬度
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_mehome_share);
	}

	/**
	 * Must run before initData reads path, because path is set here from the intent. It also
	 * registers for EventBus, which onDestroy later undoes.
	 */
	private void LoadData(){
		EventBus.getDefault().register(this);// 注册eventbus
		titleTv.setText(R.string.share_title);
		t1.setOnClickListener(this);
		t2.setOnClickListener(this);
		moretv.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
		// 获取Intent
		Intent intent = getIntent();
		extras = intent.getExtras();
		action = intent.getAction();
		path =intent.getStringExtra("path");
		
		preferencesUtil = new PreferencesUtil(ShareActivity.this);// 初始化PreferencesUtil
		
		// 输入框 最多48个字符
		descEdt.addTextChangedListener(new TextWatcher() {// 实现输入框的监听
			private int textLength;
			int selectionEnd=0;
			
			// Strips newlines and tabs as the user types. Calling setText re-enters this watcher
			// once with filtered text, which then equals itself and stops the loop. The cursor is
			// then moved to the end and the length is saved for afterTextChanged.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textLength = before+count;
				String str = descEdt.getText().toString();
				String newstr = stringFilter(str);
				if(!str.equals(newstr)){
					descEdt.setText(newstr);
				}
				
				descEdt.setSelection(descEdt.length());
				textLength = descEdt.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Trims everything past character 48 up to the cursor. For example, with 50
				// characters and the cursor at 50, delete(48, 50) leaves exactly 48.
				if(textLength>48){
					selectionEnd=descEdt.getSelectionEnd();
					editable.delete(48, selectionEnd);
				}
			}
		});
	}

	/**
     * 过滤换行符和制表符
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The pattern is compiled on every call. For example, "a\nb\tc" becomes "abc"; spaces are
        // kept.
        String   regEx   =  "[\n\t]";
        Pattern   p   =   Pattern.compile(regEx);
        Matcher m   =   p.matcher(str);
        return   m.replaceAll("");
    }
	
	@Override
	public void initData() {
		super.initData();
		
		// The presenter must exist before any click, because shareBtn checks login through it.
		uPresenter = INewBaseFactory.getUserDataPresenter(this);
		
		LoadData();// 加载数据
		// GPS is read only for an image given by the "path" extra, and this happens before the
		// ACTION_SEND branch below can change path.
		if(path!=null){
			ImageLoader.getInstance().displayImage("file://" + path, img);
			// 解析图片Tag信息
			Log.d("ShareDebug","图片不为null获取图片的gps信息和来自...");			
			LoadGPS();
		}
		
		if (Intent.ACTION_SEND.equals(action)) {
		// Handle intents with image data ...
			if(extras.getInt("type")==-1){
				finish();
			}
			// 是处理文件
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
				if(uri==null){
					finish();
					return;
				}
				String strUri = uri.toString();// 获得content://media/external/images/media/681604
				ImageLoader.getInstance().displayImage(strUri, img);
				if(strUri.contains("file:///")){// 是来自文件管理器的文件 发送过来的类似
					// file:///mnt/sdcard/test.jpg;
					String sharedPath = strUri.replace("file://", "");
					// Paths inside this app's own data directory are not taken, so path keeps its
					// earlier value (or stays null, and shareBtn then does nothing).
					if(!isInAppDataDir(sharedPath)){
						path = sharedPath;
					}
				}else if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())){// 图库等发送的 content://
					String sharedPath = getRealFilePath(ShareActivity.this, uri);
					if(sharedPath!=null && !isInAppDataDir(sharedPath)){
						path = sharedPath;
					}
				}
				if(path!=null){
					Log.d("ShareDebug", "分享的是文件"+path);
				}
			}else if (extras.containsKey(Intent.EXTRA_TEXT)) {
				Log.d("ShareDebug", "分享的是文本");
				finish();
				return;
			}
		}
	}

	/**
	 * Compares canonical forms, so ".." segments and symlinks are resolved first. The trailing
	 * separator stops a sibling such as "/data/data/app2" from matching "/data/data/app". If
	 * canonicalisation fails, this returns true, which means the path is rejected.
	 */
	private boolean isInAppDataDir(String filePath) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			// Building the File against the root makes a relative input resolve from "/" and not
			// from the process working directory.
			String target = new File(File.separator, filePath).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Runs the file parsing off the main thread and writes the result into shared fields. Any
	 * exception, such as an image with no GPS data, skips message 10, so mapCoordinates and
	 * address stay null for the share.
	 */
	private void LoadGPS(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					gpsRaw = GpsUtils.extractGpsFromFile(path);
					latiRaw = GpsUtils.parseLatiGPSFromReadLine(gpsRaw);// 纬度
					lontiRaw = GpsUtils.parseLontiGPSFromReadLine(gpsRaw);// 经度
					
					gpsLatLng = GpsUtils.turnRawToLatLng(latiRaw, lontiRaw);
					gaodeLatLng = GpsUtils.convertGPSToGaode(gpsLatLng);// 转换为高德坐标
					Log.d("ShareDebug","gps数据："+gpsRaw);
					Log.d("ShareDebug","gps数据latiRaw："+latiRaw+"--lontiRaw"+lontiRaw);
					Log.d("ShareDebug","转换成高德坐标后："+gaodeLatLng.latitude+","+gaodeLatLng.longitude);
					
				handler.sendEmptyMessage(10);
				
				} catch (Exception e) {
					Log.d("ShareDebug", "The image date does not exit:");
				}
			}
		}).start();
	}

	/*
	 * 地理位置解析，逆向地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// 200 is the search radius in metres, and "autonavi" tells AMap the point is already in
		// its own coordinate system, which is why the converted gaodeLatLng is passed in.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
		"autonavi");// 高德坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is the AMap success code. On any other code or incomplete result, address is left
		// unchanged (null unless set earlier) and the share is sent without it.
		if (rCode == 1000) {// 解析成功
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				 address = result.getRegeocodeAddress().getFormatAddress() + "附近";
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t1:// 分享街景
			typeId = 2;
			t1.setTextColor(getResources().getColor(R.color.lightOrange));
			t2.setTextColor(getResources().getColor(R.color.light_gray));
			
			break;
		case R.id.t2:// 分享事故
			typeId =3;
			t2.setTextColor(getResources().getColor(R.color.lightOrange));
			t1.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case R.id.moretv:
			showActivity(ShareActivity.this, activity_vlook_select.class);
			break;
			
		// Each guard returns quietly with no message: the user is not logged in, the description
		// is blank, or there is no usable image path. If the file is missing, the click also does
		// nothing.
		case R.id.shareBtn:
			if(!uPresenter.ifUserIsLogined()){// 未登录
				return;
			}
			if(StringUtil.isEmpty(descEdt.getText().toString().trim())){// 分享内容为空
				return;
			}
			if(path==null){// 没有可上传的图片文件
				return;
			}
			File f = new File(path);
			
			if (f.exists()) {
				Log.d("ShareDebug", "开始上传图片到七牛");
				progressBar.setVisibility(View.VISIBLE);
				// 上传到七牛中 获取token
				ApiUtils.getQiNiuToken(new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(responseInfo!=null && responseInfo.result!=null){
							Log.d("ShareDebug","获取七牛token成功");
						} else {
							handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
							return;
						}
						TokenResult tokenResult;
						try {
							tokenResult = JSON.parseObject(responseInfo.result, TokenResult.class);
						} catch (JSONException e) {// 不是 json，如错误页
							handler.sendEmptyMessage(MESSAGE_SHARE_FAILURE);
							return;
						}
						// The token is taken from data.key; without it, the upload cannot start,
						// so progress is stopped.
						if(tokenResult.data!=null && tokenResult.data.key!=null){
						} else {
							handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
							return;
						}
						// 图片上传到七牛
						ApiUtils.uploadToQiNiu(f, ""+System.currentTimeMillis(), tokenResult.data.key, new UpCompletionHandler(){
							@Override
							public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
								if(info!=null){
									Log.e(TAG, "七牛上传的结果 ："+info);
								}
								// A null response body is treated as a failed upload, whatever
								// info holds.
								if(response==null){// 上传失败
									handler.sendEmptyMessage(MESSAGE_SHARE_FAILURE);
									return;
								}
								Log.e(TAG, "七牛上传的结果 ："+response.toString());
								
								// 转换为对象
								QiNiuEntity qiNiuEntity = JSON.parseObject(response.toString(), QiNiuEntity.class);
								
								// The public URL is built from the key that Qiniu returns, not
								// from the key requested above.
								String imgUrl = "http://cdn.share.example/"+qiNiuEntity.key;
								Log.d("ShareDebug", "请求成功图片地址="+imgUrl);
								
								// 上传分享信息
								String desc;
								desc = descEdt.getText().toString().trim();
								if(StringUtil.isEmpty(desc)){
									desc = null;
								}
								// The model takes precedence: with maker "A" and model "B", vendor
								// is "B"; with only maker set, vendor is "A"; with neither set, it
								// is null.
								String vendor;
								if(maker!=null){
									vendor = maker;
								} else {
									vendor = null;
								}
								if(model!=null){
									vendor = model;
								}

								ApiUtils.SendShareData(new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> shareInfo) {
										// Success is signalled only when a body is present; a null
										// body leaves the progress bar showing.
										if(shareInfo!=null && shareInfo.result!=null){
											Log.d("ShareDebug","分享成功"+shareInfo.result);
											handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
										}
									}
									@Override
									public void onFailure(HttpException error, String msg) {
										handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
									}
								}, preferencesUtil.getString("userid", null),
										desc, imgUrl, ""+typeId, address, imgUrl, vendor, mapCoordinates);
							}
						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(MESSAGE_SHARE_FAILURE);
					}
				}, preferencesUtil.getString("userphone", null));
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in LoadData so that EventBus keeps no reference to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/*
	 * 接受返回的EventBus数据
	 */
	public void onEventMainThread(SquareType event){
		if(event != null){
			Log.d("ShareDebug", "传递成功");
			typeName = event.name;
			typeId = event.id;
			
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 通过Uri获得文件路径
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) {
		// Returns null for a null URI, for schemes other than file or content, or when the content
		// query gives no row or no DATA column.
		String filePath = null;
		if (null == uri) return filePath;
		final String scheme = uri.getScheme();
		if (scheme == null) 
			filePath = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals(scheme) ) {
			filePath = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals(scheme) ) {
			// Only the MediaStore DATA column is requested. The cursor is closed on every path
			// where it was opened.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if (index > -1) {
						filePath = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return filePath;
	}
	
	/**
	 * Opens the system chooser for a fixed plain-text share; it does not change any state of this
	 * activity.
	 */
	public void shareText(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	public void shareSingleImage(View view) {
		// Points at a fixed file under external storage and sends it as a file URI in
		// EXTRA_STREAM.
		String imagePath = Environment.getExternalStorageDirectory() +File.separator + "test.jpg";
		Uri uri = Uri.fromFile(new File(imagePath));
		Log.d("share", "uri:" + uri);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	public void shareMultipleImage(View view) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		// This local path is the external storage root and hides the path field inside this
		// method. ACTION_SEND_MULTIPLE needs the list form of EXTRA_STREAM.
		String path = Environment.getExternalStorageDirectory() + File.separator;
		imageUris.add(Uri.fromFile(new File(path + "australia_1.jpg")));
		imageUris.add(Uri.fromFile(new File(path + "australia_2.jpg")));
		imageUris.add(Uri.fromFile(new File(path + "australia_3.jpg")));

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "分享到"));
	}
	
	
}
