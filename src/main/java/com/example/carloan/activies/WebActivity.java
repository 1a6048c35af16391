/*
 * Shows a web page in a WebView, loading the address passed as the "url" intent extra after a
 * hide_header=1 cookie is set for it. The chrome client shows the m_loading overlay until progress
 * reaches 70. It answers page file-upload requests by keeping the WebView's callback and opening
 * the inherited photo popup; onImageListener later hands the picked image to that callback, and
 * cleanMessage answers it with null. The view client sends tel: links to the dialer, keeps other
 * links inside the WebView, and tracks through curIndexHome whether the start page is showing. The
 * back key first walks page history, then asks for a second press within two seconds before
 * closing.
 */
package com.example.carloan.activies;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.example.carloan.PhotoActivity;
import com.example.carloan.R;

import java.io.File;
import java.io.IOException;

public class WebActivity extends PhotoActivity {

    private WebView web;
    private View rootView;
    /**
     * True while the start url is shown with no history behind it; onBackPressed only calls goBack
     * when this is false.
     */
    private boolean curIndexHome = true;
    private String url;
    private RelativeLayout m_loading;
    /**
     * Pending upload callback from the single-file openFileChooser variants; it is answered once
     * and then set back to null.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; it is cleared the
     * same way after it is answered.
     */
    ValueCallback<Uri[]> mUploadMessage2;

    /**
     * Clears isEsc; onBackPressed posts to it 2000 ms after the first press, so a second press
     * only closes the screen inside that window.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            isEsc = false;
        }
    };
    private boolean isEsc = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_web);
        rootView = findViewById(R.id.root_view);
        web = findViewById(R.id.webview);
        m_loading = findViewById(R.id.m_loading);
        web.getSettings().setJavaScriptEnabled(true);
        // 允许JS弹窗
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用地理定位
        web.getSettings().setGeolocationEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setJavaScriptEnabled(true);
        //  设置可以支持缩放
        web.getSettings().setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        web.getSettings().setBuiltInZoomControls(true);
        // 设置是否使用  wide viewport
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setAppCacheEnabled(true); //设置缓存
        web.getSettings().setDomStorageEnabled(true); //启用DOM存储
        // Replaces the whole user agent with this literal, so pages see it instead of the
        // WebView's default string.
        web.getSettings().setUserAgentString("User-Agent:Android");//设置浏览器访问的身份,这里为App
        url = getIntent().getStringExtra("url");
        // The cookie is written before loadUrl so that the very first request for url already
        // carries hide_header=1.
        synCookies(this, url);
        web.loadUrl(url);
        System.out.println("-----url------" + url);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100: at 40 the overlay shows, at 70 or more it hides, so
                // the page appears before it has fully loaded.
                if (progress < 70) {
                    // 加载中
                    m_loading.setVisibility(View.VISIBLE);
                } else {
                    //progress=70+时，移除
                    m_loading.setVisibility(View.GONE);
                }
            }

            // 开启相册选择弹窗，已有未完成的选择时忽略
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // The caller's callback is kept until onImageListener or cleanMessage answers it;
                // the popup at the screen bottom and the 0.7 dimming are the picker UI.
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    System.out.println("----System----打开相册" + url);
                    mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(0.7f);
                }
            }

            // For Android < 3.0 相机返回
            // 其它的均使用3.0的
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
                System.out.println("----System----打开相册<3.0");
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                System.out.println("----System----onShowFileChooser");

                // 当文件上传按钮被点击的时候
                mUploadMessage2 = filePathCallback;
                mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.7f);
                return true;
            }

            //For Android > 4.1.1 开启相册
            //通过WebView上传
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                System.out.println("----System----打开相册>4.1.1");
                openFileChooser(uploadMsg, acceptType);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("----System----跳转进入");
                // Any URL containing tel:, such as tel:123, opens the dialer with that number
                // filled in, and returning true stops the WebView from loading it.
                if (url.contains("tel:")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                } else if (url.equals(WebActivity.this.url) && !web.canGoBack()) {
                    curIndexHome = true;
                    return false;
                } else {
                    // Any other link loads in this same WebView and clears curIndexHome, so the
                    // back key walks history.
                    curIndexHome = false;
                    System.out.println("----System----跳转地址" + url);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    /**
     * Creates an empty temp JPEG in the public DCIM folder, named temp_comment plus a generated
     * number and .jpg, and records its absolute path in the inherited mPhotoPath; createTempFile
     * throws IOException if the file cannot be made.
     */
    @Override
    protected File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(
                "temp_comment",  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mPhotoPath = image.getAbsolutePath();
        return image;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    public void onBackPressed() {
        // Example: after two links curIndexHome is false, so back calls goBack. On the start page
        // the first press shows the toast and sets isEsc, a second press within 2000 ms reaches
        // super.onBackPressed, and after that window the handler resets isEsc.
        if (web.canGoBack() && !curIndexHome) {
            web.goBack();
        } else if (!isEsc) {
            isEsc = true;
            mToast.setText("再按一次返回退出车乐乐");
            mToast.show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 为指定地址写入hide_header cookie并同步
     */
    public void synCookies(Context context, String url) {
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
        // sync then pushes the new cookie to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, "hide_header=1");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 移除所有的cookie
     * 目前没用到移除cookie
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getNetDate() {

    }

    //图片选择完后的返回地址
    @SuppressLint("NewApi")
    @Override
    public void onImageListener(String mPhoto, Intent data) {
        // Single-file callers get a file Uri built from the local path mPhoto.
        if (mUploadMessage != null) {
            File imageFile = new File(mPhoto);
            Uri contentUri = Uri.fromFile(imageFile);
            System.out.println("----System----有返回图片地址" + contentUri.toString());
            mUploadMessage.onReceiveValue(contentUri);
            mUploadMessage = null;
        }

        if (mUploadMessage2 != null) {
            // 相机返回时data可能为null或不带地址，图片在mPhoto
            String path = data == null || data.getData() == null ? Uri.fromFile(new File(mPhoto)).toString() : data.getDataString();
            ClipData clipData = data == null ? null : data.getClipData();
            Uri[] uris = null;

            System.out.println("----System----有返回图片地址" + path);
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }

            if (path != null) {
                uris = new Uri[1];
                uris[0] = Uri.parse(path);
            }

            // Answered once and cleared, so the next file chooser request starts without a stale
            // callback.
            mUploadMessage2.onReceiveValue(uris);
            mUploadMessage2 = null;
        }
    }

    @Override
    public void cleanMessage() {
        System.out.println("----System----cleanMessage");
        // Answering with null tells the WebView that no file was chosen, which lets the page's
        // file input be used again; both pending callbacks are cleared.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        if (mUploadMessage2 != null) {
            mUploadMessage2.onReceiveValue(null);
            mUploadMessage2 = null;
        }

    }
}
