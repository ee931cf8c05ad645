/*
 * Drives a seven-slot photo conversion screen: each slot has a select button, a preview image, a
 * result image and a save button, tied together by the request codes AppConfig.SLOT_1 to SLOT_7. A
 * select tap checks permission, opens the media picker and records the slot in the static
 * pendingRequestCode. onActivityResult uploads the single picked file through FileTransfer, shows
 * the progress dialog and starts PollingThread. Replies arrive as Messages on handler, which
 * updates progress, starts the download when the server reports success, and on the image-ready
 * message fills the slot's views and records the downloaded path in pathCache for the save button.
 * State is shared through static fields here and in AppConfig.
 */
package com.example.magictools.ui.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.magictools.R;

import gallery.ImageSaver;

import com.zhongjh.albumcamerarecorder.settings.AlbumSetting;
import com.zhongjh.albumcamerarecorder.settings.CameraSetting;
import com.zhongjh.albumcamerarecorder.settings.GlobalSetting;
import com.zhongjh.albumcamerarecorder.settings.MultiMediaSetting;
import com.zhongjh.common.entity.LocalFile;
import com.zhongjh.common.entity.SaveStrategy;
import com.zhongjh.common.enums.MimeType;

import tracking.PageTracker;

import fileutil.FileUtils;

import transfer.FileTransfer;

import config.AppConfig;

import picturetask.DialogCancelListener;
import picturetask.DialogCloseListener;
import picturetask.DialogConfirmListener;
import picturetask.PollingThread;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PictureFragment extends Fragment {

	// non-UI
	public View rootView;
	/**
	 * bindSelectButton sets this to true when the permission check passes, and no code in this
	 * class ever sets it back to false.
	 */
	public boolean permissionGranted = false;
	/**
	 * Maps a slot's request code to the path of its downloaded image, and the save buttons read
	 * from it. Because it is static, its entries are shared by every instance and outlive this
	 * fragment. A slot that has no download yet has no entry.
	 */
	public static Map<Integer, String> pathCache = new HashMap<Integer, String>();
	/**
	 * The image-ready message fills this with the downloaded file's path, and showPreview reads
	 * it.
	 */
	public String resultFilePath = "";
	/**
	 * Holds the local path of the picked file, which showResult decodes.
	 */
	public String selectedFilePath = "";
	public ProgressDialog progressDialog;
	public AlertDialog permissionDialog;
	public AlertDialog timeoutDialog;
	/**
	 * Holds the slot of the most recent select tap. The handler uses this value, not anything in
	 * the message, to decide which slot receives images, so a new selection made before a download
	 * finishes changes the slot the images go to.
	 */
	public static int pendingRequestCode;
	// components
	public ImageView preview00, preview0, preview2, preview1, preview22, preview11, preview3;
	public ImageView result00, result0, result2, result1, result22, result11, result3;

	/**
	 * 点击“选择”后进入的页面：命令分配和激活
	 */
	public static void launchPicker(PictureFragment fragment, int requestCode) {
		// Both flags are cleared before the picker opens, and onActivityResult clears them again
		// after the upload starts.
		AppConfig.busy = false;
		AppConfig.finished = false;
		CameraSetting cameraSetting = new CameraSetting();
		cameraSetting.mimeTypeSet(MimeType.ofAll());
		AlbumSetting albumSetting = new AlbumSetting(false).mimeTypeSet(MimeType.ofAll())
				.countable(true).originalEnable(true).maxOriginalSize(10);
		GlobalSetting globalSetting = MultiMediaSetting.from(fragment).choose(MimeType.ofAll());
		globalSetting.cameraSetting(cameraSetting);
		globalSetting.albumSetting(albumSetting);
		// requestCode must be one of SLOT_1 to SLOT_7, or onActivityResult ignores the result.
		globalSetting.allStrategy(new SaveStrategy(true, "com.mydomain.provider", "com.example.magictools"))
				.maxSelectablePerMediaType(null, 1, 0, 0, 0, 0, 0)
				.forResult(requestCode);
	}

	/**
	 * 判断是否为“选择”后的请求
	 */
	public static boolean isPickerRequest(int requestCode){
		// Returns true for exactly the seven slot codes. onActivityResult uses it to recognise
		// picker results, and handler uses it to recognise messages whose what is a slot code and
		// that carry a "result" JSON string.
		return AppConfig.SLOT_1 == requestCode
				|| AppConfig.SLOT_2 == requestCode
				|| AppConfig.SLOT_3 == requestCode
				|| AppConfig.SLOT_4 == requestCode
				|| AppConfig.SLOT_5 == requestCode
				|| AppConfig.SLOT_6 == requestCode
				|| AppConfig.SLOT_7 == requestCode;
	}

	/**
	 * 图片返回响应
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a slot code starts an upload. Cancelled picks and other codes are
		// ignored, and code 500 is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode && isPickerRequest(requestCode)){
			List<InputStream> files = new ArrayList<InputStream>();
			List<String> fileNames = new ArrayList<String>();
			List<LocalFile> localFiles = MultiMediaSetting.obtainLocalFileResult(data);
			String key;
			try{
				// Exactly one file must come back; zero or several shows a toast and nothing is
				// uploaded.
				if(1 != localFiles.size()){
					Toast.makeText(this.getContext(), "请选择文件！", Toast.LENGTH_LONG).show();
					return;
				}
				this.selectedFilePath = localFiles.get(0).getPath();
				Uri uri = localFiles.get(0).getUri();
				DocumentFile fileInfo = DocumentFile.fromSingleUri(this.getContext(), uri);
				// The opened stream is handed to FileTransfer.upload, and this method never closes
				// it.
				files.add(this.getContext().getContentResolver().openInputStream(uri));
				fileNames.add(fileInfo.getName());
				// The key is the file's MD5 digest, then "_", then the slot code; for example,
				// digest d in slot code c gives "d_c", so the same file picked into two slots gets
				// two different keys.
				key =
						FileUtils.getMd5(this.getContext(), uri) + "_" + requestCode;
				Log.e("md5", key);
			} catch (Exception e) {
				// Any failure while opening, naming or hashing the file stops here, before
				// anything is uploaded.
				e.printStackTrace();
				return;
			}
			// The slot code appears twice in the URL: once as its own path segment and once at the
			// end of the key.
			String url = String.format("%s/phototocartoon/%s/%s", AppConfig.BASE_URL, requestCode, key);
			FileTransfer.upload(this.handler, url, files, fileNames, requestCode);
			// After the upload is started, the key is stored and progress and flags are reset.
			// This all happens before the dialog shows and PollingThread starts with this
			// fragment.
			AppConfig.setPendingKey(key);
			// 更新状态
			AppConfig.progress = 0D;
			AppConfig.busy = false;
			AppConfig.finished = false;
			// The progress dialog is created in onCreateView, so the view must exist before a
			// result arrives.
			progressDialog.show();
			//  轮询线程
			new PollingThread(this).start();
		}
		// 权限申请
		else if(Activity.RESULT_OK == resultCode && 500 == requestCode){
			Log.d("@@@授权完成", "授权");
		}
	}

	/**
	 * 处理上传、进度、下载与超时的消息
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Dispatches on msg.what. The no-argument Handler is bound to the Looper of the thread
		// that created the fragment. Exceptions from any branch, such as malformed JSON or a
		// missing dialog, are caught and printed.
		@Override
		public void handleMessage(@NonNull Message msg) {
			try {
				if(AppConfig.MSG_IMAGE_READY == msg.what){
					// 下载完成, 显示图片
					dismissProgress(PictureFragment.this);
					AppConfig.setState(3, 1);
					resultFilePath = msg.obj.toString();
					Log.d("@@@更新图片地址", resultFilePath);
					// The slot comes from the static pendingRequestCode. showPreview receives the
					// downloaded image, and showResult receives the picked original.
					showPreview(PictureFragment.this, PictureFragment.pendingRequestCode);
					showResult(PictureFragment.this, PictureFragment.pendingRequestCode);
				}
				else if(isPickerRequest(msg.what)){
					Bundle bundle = msg.getData();
					String result = bundle.getString("result");
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					Log.d("req_msg_sign", code);
				}
				else if(AppConfig.MSG_PROGRESS == msg.what){
					// 更新进度
					String progress = "...";
					if(null != msg.obj){
						// The cast assumes a String; any other type throws, and the catch below
						// absorbs it.
						progress = (String) msg.obj;
					}
					// For example, an obj of "45%" ends the message with "45%", while a null obj
					// shows "...".
					String message = String.format("大约3分钟，处理中 %s", progress);
					progressDialog.setMessage(message);
				}
				else if(0 == msg.what){
					// 获取返回信息, 更新参数
					Bundle bundle = msg.getData();
					String result = bundle.getString("result");
					Log.d("@@@fin_home_msg", result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if(status.equals("success")){
						// 加工完成, 下载结果
						String code = jsonObject.getString("code");
						Log.d("@@@fin_home_msg_sign", code);
						String url = String.format("%s/downloadfile/%s", AppConfig.BASE_URL, code);
						// The download reports back to this same handler.
						FileTransfer.download(PictureFragment.this.handler, url);
						AppConfig.saveCode(code);
					}
					else if(status.equals("waiting")){
						// 尝试请求时, 未生成文件(忽略本次请求)
					}
					else{
						// 加工出错, 清除缓存的参数
						dismissProgress(PictureFragment.this);
						AppConfig.clearPending();
					}
				}
				else if(AppConfig.MSG_TIMEOUT == msg.what){
					// 任务超时, 提示用户
					Log.d("@@@fin_home_timeout", "timeout");
					// The spinner is dismissed before the timeout dialog is shown, so the two
					// never appear together.
					dismissProgress(PictureFragment.this);
					// This dialog is built in onCreateView and must exist before a timeout
					// arrives.
					timeoutDialog.show();
				}
				else {
					// 预计不应该到达这一步
					Log.d("@@@update_app: 消息类型错误", Integer.toString(msg.what));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The dialog is dismissed only when it is showing, so the ready, error and timeout branches
	 * can all call this without checking first. It requires progressDialog to be non-null, which
	 * means onCreateView has already run.
	 */
	public static void dismissProgress(PictureFragment fragment){
		if(fragment.progressDialog.isShowing()){
			fragment.progressDialog.dismiss();
		}
	}

	public static void showPreview(PictureFragment fragment, int pendingRequestCode){
			// BitmapFactory.decodeFile returns null for a missing or undecodable file, and
			// setImageBitmap(null) then clears the view.
			Bitmap bitmap = BitmapFactory.decodeFile(fragment.resultFilePath);
			ImageView target = null;
			// Slots map to views as follows: SLOT_1 to preview00, SLOT_2 to preview0, SLOT_3 to
			// preview1, SLOT_4 to preview11, SLOT_5 to preview2, SLOT_6 to preview22 and SLOT_7 to
			// preview3.
			if(pendingRequestCode == AppConfig.SLOT_2){
				target = fragment.preview0;
			}
			else if(pendingRequestCode == AppConfig.SLOT_3){
				target = fragment.preview1;
			}
			else if(pendingRequestCode == AppConfig.SLOT_4){
				target = fragment.preview11;
			}
			else if(pendingRequestCode == AppConfig.SLOT_5){
				target = fragment.preview2;
			}
			else if(pendingRequestCode == AppConfig.SLOT_6){
				target = fragment.preview22;
			}
			else if(pendingRequestCode == AppConfig.SLOT_1){
				target = fragment.preview00;
			}
			else if(pendingRequestCode == AppConfig.SLOT_7){
				target = fragment.preview3;
			}
			if(null != target){
				target.setImageBitmap(bitmap);
			}
			// The path is cached even when no view matched, and this entry is what bindSaveButton
			// reads for the slot.
			pathCache.put(pendingRequestCode, fragment.resultFilePath);
	}

	public static void showResult(PictureFragment fragment, int pendingRequestCode){
		// Decodes the picked file, not the download, and uses the same slot-to-view pairing with
		// the result views. An unknown code leaves every view unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(fragment.selectedFilePath);
		ImageView target = null;
		if(pendingRequestCode == AppConfig.SLOT_2){
			target = fragment.result0;
		}
		else if(pendingRequestCode == AppConfig.SLOT_3){
			target = fragment.result1;
		}
		else if(pendingRequestCode == AppConfig.SLOT_4){
			target = fragment.result11;
		}
		else if(pendingRequestCode == AppConfig.SLOT_5){
			target = fragment.result2;
		}
		else if(pendingRequestCode == AppConfig.SLOT_6){
			target = fragment.result22;
		}
		else if(pendingRequestCode == AppConfig.SLOT_1){
			target = fragment.result00;
		}
		else if(pendingRequestCode == AppConfig.SLOT_7){
			target = fragment.result3;
		}
		if(null == target){
			return;
		}
		target.setImageBitmap(bitmap);
	}

	/**
	 * 保存图片
	 */
	public final void bindSaveButton(@IdRes int id) {
		// The listener maps the tapped button to its slot with the same pairing showPreview uses,
		// then saves the cached path. For a slot with no download yet, picPath is null, and any
		// exception from the save is shown as a toast.
		this.rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String picPath = "";
					if(v.getId() == R.id.btn_save_00){
						picPath = pathCache.get(AppConfig.SLOT_1);
					}
					else if(v.getId() == R.id.btn_save_0){
						picPath = pathCache.get(AppConfig.SLOT_2);
					}
					else if(v.getId() == R.id.btn_save_1){
						picPath = pathCache.get(AppConfig.SLOT_3);
					}
					else if(v.getId() == R.id.btn_save_11){
						picPath = pathCache.get(AppConfig.SLOT_4);
					}
					else if(v.getId() == R.id.btn_save_2){
						picPath = pathCache.get(AppConfig.SLOT_5);
					}
					else if(v.getId() == R.id.btn_save_22){
						picPath = pathCache.get(AppConfig.SLOT_6);
					}
					else if(v.getId() == R.id.btn_save_3){
						picPath = pathCache.get(AppConfig.SLOT_7);
					}
					else{
						return;
					}
					ImageSaver.save(PictureFragment.this.getContext(), picPath);
				}
				catch(Exception e){
					Toast.makeText(PictureFragment.this.getContext(), "请先准备好照片~~", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 选择图片
	 */
	public final void bindSelectButton(@IdRes int id) {
		// If permission is not yet granted, this shows a non-cancelable dialog whose buttons
		// receive this fragment. The picker opens on this tap only if permissionGranted is already
		// true, so a tap without permission normally only shows the dialog.
		this.rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = PictureFragment.this.getActivity();
				if(FileUtils.isPermissionGranted(activity)){
					PictureFragment.this.permissionGranted = true;
				}
				else{
					permissionDialog = new AlertDialog.Builder(activity)
							.setIcon(R.drawable.ic_beta)
							.setTitle("提示：使用该功能需要以下权限")
							.setMessage("1.为了能够导入处理文件，需要访问文件管理权限\n2.为了对图片进行合并和识别图片，需要使用相机权限\n3.为了保存处理好的照片，需要访问相册权限")
							.setNegativeButton("关闭", new DialogCancelListener(PictureFragment.this))
							.setPositiveButton("同意", new DialogConfirmListener(PictureFragment.this))
							.create();
					permissionDialog.setCancelable(false);
					permissionDialog.show();
				}
				if(PictureFragment.this.permissionGranted){
					if (v.getId() == R.id.btn_select_00) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_1);
						// forResult returns before the picker's result arrives, so
						// pendingRequestCode is set before onActivityResult runs.
						pendingRequestCode = AppConfig.SLOT_1;
					}
					else if (v.getId() == R.id.btn_select_0) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_2);
						pendingRequestCode = AppConfig.SLOT_2;
					}
					else if (v.getId() == R.id.btn_select_1) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_3);
						pendingRequestCode = AppConfig.SLOT_3;
					}
					else if (v.getId() == R.id.btn_select_11) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_4);
						pendingRequestCode = AppConfig.SLOT_4;
					}
					else if (v.getId() == R.id.btn_select_2) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_5);
						pendingRequestCode = AppConfig.SLOT_5;
					}
					else if (v.getId() == R.id.btn_select_22) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_6);
						pendingRequestCode = AppConfig.SLOT_6;
					}
					else if (v.getId() == R.id.btn_select_3) {
						launchPicker(PictureFragment.this, AppConfig.SLOT_7);
						pendingRequestCode = AppConfig.SLOT_7;
					}
					else {
						return;
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new ViewModelProvider(this).get(PictureViewModel.class);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Every view is looked up before the binders run, because the binders call findViewById on
		// rootView.
		this.rootView = inflater.inflate(R.layout.fragment_picture, container, false);
		// 预览框
		this.preview00 = this.rootView.findViewById(R.id.preview_00);
		this.preview0 = this.rootView.findViewById(R.id.preview_0);
		this.preview2 = this.rootView.findViewById(R.id.preview_2);
		this.preview1 = this.rootView.findViewById(R.id.preview_1);
		this.preview22 = this.rootView.findViewById(R.id.preview_22);
		this.preview11 = this.rootView.findViewById(R.id.preview_11);
		this.preview3 = this.rootView.findViewById(R.id.preview_3);
		// 结果框
		this.result00 = this.rootView.findViewById(R.id.result_00);
		this.result0 = this.rootView.findViewById(R.id.result_0);
		this.result2 = this.rootView.findViewById(R.id.result_2);
		this.result1 = this.rootView.findViewById(R.id.result_1);
		this.result22 = this.rootView.findViewById(R.id.result_22);
		this.result11 = this.rootView.findViewById(R.id.result_11);
		this.result3 = this.rootView.findViewById(R.id.result_3);
		// 命令
		this.bindSelectButton(R.id.btn_select_00);
		this.bindSelectButton(R.id.btn_select_0);
		this.bindSelectButton(R.id.btn_select_2);
		this.bindSelectButton(R.id.btn_select_1);
		this.bindSelectButton(R.id.btn_select_22);
		this.bindSelectButton(R.id.btn_select_11);
		this.bindSelectButton(R.id.btn_select_3);
		// 保存
		this.bindSaveButton(R.id.btn_save_00);
		this.bindSaveButton(R.id.btn_save_0);
		this.bindSaveButton(R.id.btn_save_2);
		this.bindSaveButton(R.id.btn_save_1);
		this.bindSaveButton(R.id.btn_save_22);
		this.bindSaveButton(R.id.btn_save_11);
		this.bindSaveButton(R.id.btn_save_3);
		// 提示
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("处理中...");
		progressDialog.setCancelable(false);
		// Rebuilt on every view creation, so it refers to the newest view's context.
		timeoutDialog = new AlertDialog.Builder(this.getContext())
				.setIcon(R.drawable.ic_beta)
				.setTitle("提示：任务处理超时~~")
				.setMessage("1.请重新上传文件\n2.调整文件大小")
				.setNegativeButton("关闭", new DialogCloseListener(PictureFragment.this))
				.create();
		timeoutDialog.setCancelable(false);
		// 广告
		if(AppConfig.SHOW_AD) {
			Context context = this.requireContext();
			String[] itemIds = {
					"849551181907", "843318873224", "842271763697", "842351122685", "840814485525",
					"849551181907&xxc=taobaoSearch", "843318873224&xxc=taobaoSearch", "842271763697&xxc=taobaoSearch", "842351122685&xxc=taobaoSearch", "840814485525&xxc=taobaoSearch", };
			Random random = new Random();
			int i = random.nextInt(itemIds.length);
			PackageManager packageManager = context.getPackageManager();
			try{
				Log.d("open_ad_url", itemIds[i]);
				// The PackageInfo serves only as an installed check: the lookup throws
				// NameNotFoundException when the package is absent, which skips the intent.
				PackageInfo packageInfo = packageManager.getPackageInfo("com.taobao.taobao", PackageManager.GET_ACTIVITIES);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = "taobao://item.taobao.com/item.htm?id=" + itemIds[i];
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}catch (PackageManager.NameNotFoundException e) {
				Log.d("open_ad_url", "tb_app_not_exist");
			}
		}
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The end is reported before super.onPause, with the same page name that onResume uses for
		// the start.
		PageTracker.trackEnd(this.getActivity(), "PictureFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		PageTracker.trackStart(this.getActivity(), "PictureFragment");
		super.onResume();
	}

}
