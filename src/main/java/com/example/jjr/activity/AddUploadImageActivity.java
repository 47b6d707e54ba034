/*
 * Lets the user view and add identity-verification photos. initView creates two main-thread
 * handlers and then calls getPicture, which shows a progress dialog and loads the existing photo
 * list on a worker thread; a successful reply replaces imageData and rebinds the grid. The add
 * button opens the system image picker, and onActivityResult resolves the picked file path,
 * accepts only jpg or png paths and calls uploadPic to send the file on another thread. A
 * successful upload is appended to imageModelList and imageData on the main thread before
 * refreshImage rebinds the grid. The grid, adapter and both lists are static, so they outlive any
 * single instance and are reachable through datachange.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.adapter.ImageAdapterNet;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.model.ImageModel;
import com.example.jjr.model.ImageModelPaeser;
import com.example.jjr.util.PreferencesUtil;
import com.example.jjr.util.UploadUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 身份认证-添加照片
 * 
 */
public class AddUploadImageActivity extends Activity implements View.OnClickListener {
	/** 照片GridView */
	private static GridView gridview;
	/** 添加按钮 */
	private ImageView addBtn;
	private RelativeLayout backBtn;
	/** 本地文件路径 */
	private String picPath = null;
	/** 照片数量 */
	private int imageLenth = 1;
	/** Bitmap */
	private List<Bitmap> imageList = new ArrayList<Bitmap>();
	/** 照片Adapter */
	static ImageAdapterNet adapternet;
	/** 已添加照片的集合 */
	public static List<ImageModel> imageModelList = new ArrayList<ImageModel>();
	/** 网络数据集合 */
	public static List<ImageModel> imageData = new ArrayList<ImageModel>();

	/** 数据请求成功 */
	private static final int GET_SUCCESS = 1;
	/** 数据请求失败 */
	private static final int GET_FAIL = 0;
	/** 上传照片成功 */
	private static final int UPLOAD_SUCCESS = 3;
	/** 上传照片失败 */
	private static final int UPLOAD_FAIL = 2;
	/** 加载进度条 */
	private ProgressDialog waitDialog;

	/**
	 * getHandler receives GET_* from the load thread and uploadimageHandler receives UPLOAD_* from
	 * the upload thread; both cancel waitDialog before acting.
	 */
	private Handler getHandler;
	private Handler uploadimageHandler;

	private Thread getPictureThread;
	private Thread uploadimageThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_uploadimage_activity);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		addBtn = (ImageView) findViewById(R.id.add_image_button);
		addBtn.setOnClickListener(this);
		backBtn = (RelativeLayout) findViewById(R.id.upload_image_back);
		backBtn.setOnClickListener(this);
		waitDialog = new ProgressDialog(this);
		gridview = (GridView) findViewById(R.id.gridview);
		getHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// getPicture shows the dialog, and this cancels it whichever result arrives.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case GET_FAIL:
					Toast.makeText(AddUploadImageActivity.this, "加载失败！",
							Toast.LENGTH_SHORT).show();
					break;
				case GET_SUCCESS:
					// The fetched list replaces imageData here on the main thread, so a new
					// adapter is built instead of notifying the old one.
					imageData = msg.obj != null ? (List<ImageModel>) msg.obj
							: new ArrayList<ImageModel>();
					adapternet = new ImageAdapterNet(
							AddUploadImageActivity.this, imageData);
					gridview.setAdapter(adapternet);
					Toast.makeText(AddUploadImageActivity.this, "加载成功！",
							Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			}
		};

		uploadimageHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// uploadPic does not show waitDialog itself, so this only closes the loading
				// dialog if it is still open from getPicture.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case UPLOAD_SUCCESS:
					// The uploaded picture is appended here on the main thread, then
					// refreshImage rebuilds the adapter from imageData.
					imageModelList.add((ImageModel) msg.obj);
					imageData.add((ImageModel) msg.obj);
					refreshImage();
					Toast.makeText(AddUploadImageActivity.this, "加载成功！",
							Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_FAIL:
					Toast.makeText(AddUploadImageActivity.this, "加载失败！",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		// Must come after both handlers and waitDialog exist, since the load thread sends to
		// getHandler and getPicture shows waitDialog.
		getPicture();
	}

	/**
	 * 获取照片
	 */
	private void getPicture() {
		getPictureThread = new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					// Credentials come from PreferencesUtil under the keys "device_id" and "token"
					// and are sent as form fields.
					String returnDataCode = HttpRequest
							.sendPost(
									GlobalData.httpPre + "index.php/AndroidAg/agAuthPic",
									"device_id="
											+ PreferencesUtil.getStringByKey(
													AddUploadImageActivity.this,
													"device_id")
											+ "&access_token="
											+ PreferencesUtil.getStringByKey(
													AddUploadImageActivity.this,
													"token"));
					JSONObject object = new JSONObject(returnDataCode);
					String status = object.getString("status");
					// Both keys are read before status is tested, so a reply without "success"
					// throws and ends as GET_FAIL even when status is not "1".
					String success = object.getString("success");
					if (status.equals("1")) {
						if (success.equals("1")) {
							msg.obj = ImageModelPaeser.getImageModelBYParseJson(returnDataCode);
							msg.what = GET_SUCCESS;
							getHandler.sendMessage(msg);
						} else {
							msg.what = GET_FAIL;
							getHandler.sendMessage(msg);
						}
					} else {
						msg.what = GET_FAIL;
						getHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = GET_FAIL;
					getHandler.sendMessage(msg);
				}
			}
		};
		// The handler runs on this same main thread, so the reply cannot be processed until
		// getPicture returns; the dialog is therefore already showing when the handler cancels it.
		getPictureThread.start();
		waitDialog.setMessage("正在加载...");
		// The user can dismiss the dialog with back; the request keeps running and the handler
		// still updates the grid.
		waitDialog.setCancelable(true);
		waitDialog.show();
	}

	private void uploadPic() {
		// picPath is set only by onActivityResult for a jpg or png path, and the alert's OK button
		// clears it.
		if (picPath == null) {
			Toast.makeText(AddUploadImageActivity.this, "请选择图片！",
					1000).show();
		} else {
			// 上传至服务器
			File file = new File(picPath);
			if (file != null) {
				// Here the token and device id are placed in the URL path after "access_token/"
				// and "/device_id/", not in a request body.
				uploadimageThread = new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							String returnDataCode = UploadUtil
									.uploadFile(
											file,
											GlobalData.httpPre
													+ "index.php/AndroidAg/aguploadAuthPic/access_token/"
													+ PreferencesUtil
															.getStringByKey(
																	AddUploadImageActivity.this,
																	"token")
													+ "/device_id/"
													+ PreferencesUtil
															.getStringByKey(
																	AddUploadImageActivity.this,
																	"device_id")
													+ "");
							JSONObject object = new JSONObject(returnDataCode);
							String status = object.getString("status");
							String success = object.getString("success");
							if (status.equals("1")) {
								if (success.equals("1")) {
									// Only the single uploaded photo is parsed from the reply; it
									// is handed to the handler through msg.obj.
									ImageModel modelnow = ImageModelPaeser
											.getSigleImageModelBYParseJson(returnDataCode);
									// The handler appends it to both lists on the main thread.
									msg.obj = modelnow;
									msg.what = UPLOAD_SUCCESS;
									uploadimageHandler.sendMessage(msg);
								} else {
									msg.what = UPLOAD_FAIL;
									uploadimageHandler.sendMessage(msg);
								}
							} else {
								msg.what = UPLOAD_FAIL;
								uploadimageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = UPLOAD_FAIL;
							uploadimageHandler.sendMessage(msg);
						}
					}
				};
				uploadimageThread.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the request code is not checked; a cancelled pick goes
		// straight to super.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				// Maps the picked content Uri to a file path through the MediaStore DATA column; a
				// null cursor shows the alert.
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// 只接受jpg和png图片
					if (path.endsWith("jpg") || path.endsWith("png")) {
						picPath = path;
						InputStream in = cr.openInputStream(uri);
						// The full-size image is decoded and kept in imageList, and imageLenth,
						// which starts at 1, is incremented for each accepted pick.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						imageList.add(bitmap);
						imageLenth += 1;
						// 上传至服务器
						uploadPic();
					} else {
						alert();
					}
				} else {
					alert();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here, such as an empty cursor or an unreadable stream, shows the
				// same "not a valid image" alert.
				alert();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 刷新照片 */
	private void refreshImage() {
		// A new adapter is built over imageData on each refresh; tapping an item only prints its
		// position.
		adapternet = new ImageAdapterNet(AddUploadImageActivity.this, imageData);
		gridview.setAdapter(adapternet);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the click
															// happened.
					View view, // The view within the AdapterView that was
								// clicked (this will be a view provided by the
								// adapter)
					int position, // The position of the view in the adapter.
					long id // The row id of the item that was clicked.
			) {
				System.out.println("click index:" + position);
			}

		});
	}

	/**
	 * 刷新GridView
	 */
	public static void datachange() {
		// Must not be called before getHandler or refreshImage has set adapternet, since it starts
		// out null.
		adapternet.notifyDataSetChanged();
	}

	/**
	 * 提示
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(AddUploadImageActivity.this)
				.setTitle("提示").setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears any earlier valid path, so a rejected pick cannot later be
						// uploaded under the old file.
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_image_button:
			// Request code 1 is not checked in onActivityResult, so any returned result is treated
			// as this pick.
			Intent intent = new Intent();
			// 开启Pictures画面Type设定为image
			intent.setType("image/*");
			// 使用Intent.ACTION_GET_CONTENT这个Action
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// 取得相片后返回本画面
			startActivityForResult(intent, 1);
			break;
		case R.id.upload_image_back:
			finish();
			break;
		default:
			break;
		}
	}
}
