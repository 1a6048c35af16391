/*
 * Abstract activity that lets the user pick an image from a popup list, either by taking a photo
 * into a temporary file in the public DCIM folder or by choosing one from the media gallery.
 * Choosing a row starts the camera or the gallery for a result. onActivityResult then resolves the
 * image path into mPhotoPath and scales it into makeBitmap; for camera and gallery results it also
 * calls onImageListener, and it always closes the popup. Closing the popup calls cleanMessage and
 * restores the window alpha to 1.0. Subclasses supply getNetDate.
 */
package com.example.carloan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carloan.inter.PhotoInter;
import com.example.carloan.util.ConstantDisMet;
import com.example.carloan.util.ImageCompressUtil;

import java.io.File;
import java.io.IOException;

public abstract class PhotoActivity extends BaseActivity implements PhotoInter{
	protected ListView popLv;
	protected PopListViewAdapter mAdapter;
	protected LayoutInflater inflater;
	/**
	 * Row order matters: the click switch and the colours in getView both go by position. Row 0 is
	 * a grey title with no action, row 1 cancels, row 2 opens the camera and row 3 opens the
	 * gallery.
	 */
	private String[] items ={"选择","取消","拍照","相册"};
	protected PopupWindow mPopupWindow;
	protected View popView;
	private int width;
	private int height;
	protected String mPhotoPath;
	protected Bitmap makeBitmap;
	protected final static int CAMERA_REQUEST = 2;
	protected final static int ALBUM_REQUEST = 3;
	protected final static int RESULT_LOAD_IMAGE = 4;
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			cleanMessage();
			backgroundAlpha(1.0f);
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 falls through to default and does nothing.
			switch (position) {
			case 1:
				mPopupWindow.dismiss();
				break;
			case 2:
				// 从拍照获取图片
				Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				try {
					// If the file cannot be made, the camera is not started and the popup stays open.
					photoFile = createImageFile();
				} catch (IOException e) {
					Toast.makeText(PhotoActivity.this, "无法创建图片文件", Toast.LENGTH_SHORT).show();
					break;
				}
				// The camera writes the full image to this file, so the result handler reads the
				// image from mPhotoPath, set by createImageFile, rather than from the returned
				// intent.
				pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(pictureActionIntent, CAMERA_REQUEST);
				break;
			case 3:
				// A gallery pick comes back under RESULT_LOAD_IMAGE, not ALBUM_REQUEST.
				Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPopWindow();
	}
	
	protected void initPopWindow(){
		popView =LayoutInflater.from(this).inflate(R.layout.pop_layout_change_photo, null);
		ConstantDisMet.init(this);
		width=ConstantDisMet.screenWidth;
		height=ConstantDisMet.screenHeight;
		// Integer division runs first, so for a 1080-pixel-wide screen the width is 1080/8 = 135,
		// times 7 = 945.
		mPopupWindow = new PopupWindow(popView, width/8*7,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty bitmap drawable gives the popup a transparent background.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.pop_animation_photo);
		popLv = popView.findViewById(R.id.lv_pop);
		mAdapter = new PopListViewAdapter();
		popLv.setAdapter(mAdapter);
		popLv.setOnItemClickListener(onItemClickListener);
		mPopupWindow.setOnDismissListener(onDismissListener);
	}
	class PopListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item_pop_lv_photo, null);
			TextView tv=view.findViewById(R.id.tv);
			System.out.println(position);
			if (position ==0) {
				tv.setTextColor(getResources().getColor(R.color.huise));
			}else if (position ==1) {
				tv.setTextColor(getResources().getColor(R.color.regC55252));
			}else {
				tv.setTextColor(getResources().getColor(R.color.buleF70D3));
			}
			tv.setText(items[position]);
			return view;
		}
		
	}
	protected File createImageFile() throws IOException {
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);// 获取系统目录
		// createTempFile inserts a generated part between prefix and suffix, so each capture gets
		// a new file rather than overwriting the last one.
		File image = File.createTempFile("temp_comment", ".jpg", storageDir);// 创建临时文件
		mPhotoPath = image.getAbsolutePath();// 保存路径
		return image;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset first, so a cancelled or unmatched result leaves makeBitmap null.
		makeBitmap=null;
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			Toast.makeText(this, "返回图片成功", Toast.LENGTH_SHORT).show();
			makeBitmap=makeBitmap(mPhotoPath);
			onImageListener(mPhotoPath,data);
		}
		if (requestCode == ALBUM_REQUEST && resultCode == RESULT_OK) {
			Toast.makeText(this, "返回图片成功", Toast.LENGTH_SHORT).show();
			// This branch expects the returned intent to carry the file path in a "path" extra,
			// and it does not call onImageListener.
			mPhotoPath = data.getStringExtra("path");
			makeBitmap=makeBitmap(mPhotoPath);
		}
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {//相册
			Uri selectedImage = data.getData();
			// The DATA column holds the file-system path of the picked image, which is what
			// makeBitmap needs.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			mPhotoPath = cursor.getString(columnIndex);
			// Unlike the camera branch, onImageListener runs here before the bitmap is built.
			onImageListener(mPhotoPath,data);
			System.out.println("mPhotoPath="+mPhotoPath);
			makeBitmap=makeBitmap(mPhotoPath);
			cursor.close();
			System.out.println("imagePath="+ mPhotoPath);
		}
		// The popup is dismissed after every result, including cancelled ones, which also triggers
		// cleanMessage and the alpha reset through the dismiss listener.
		mPopupWindow.dismiss();
	}
	/**
	 * 按屏幕尺寸压缩图片
	 */
	protected Bitmap makeBitmap(String imagePath){
		
		Bitmap bit = null;
		// A null or empty path returns null without decoding anything.
		if (TextUtils.isEmpty(imagePath)) {
		}else{
			// The decoded image is handed over with a target of half the screen width by a quarter
			// of its height, for example 540 by 480 on a 1080×1920 screen.
			bit=ImageCompressUtil.compressBySize(BitmapFactory.decodeFile(imagePath), width/2, height/4); 
		}
		return bit;
	}
	
	public abstract void getNetDate();
}
