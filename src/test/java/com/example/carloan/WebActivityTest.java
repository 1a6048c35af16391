/*
 * Drives WebActivity as launched with a url extra, and checks its WebView settings, its two
 * clients, back handling and the picture popup it opens for file inputs. A Media content provider
 * registered under MediaStore's authority answers the activity's media queries and calls, so
 * picked and captured pictures resolve to real files. Each file choice starts with openChooser,
 * which gives the chrome client a callback that appends to page. Tests then click popup rows by
 * position and feed results back with receiveResult. The xxhdpi qualifier fixes the pixel sizes
 * the popup and bitmap are checked against.
 */
package com.example.carloan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carloan.activies.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** WebActivity as Android starts it, on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebActivityTest {
    private static final String URL = "https://m.example.com/index";
    private WebActivity activity;
    private WebView web;
    /**
     * Each value the page's Uri[] callback received, in order. A null entry means the choice ended
     * without a picture.
     */
    private final List<Uri[]> page = new ArrayList<>();
    private Media media;

    @Before
    public void start() {
        // The provider is set up before the activity, so the activity's media queries and calls
        // already reach it.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webview);
    }

    @Test
    public void opensTheSiteWithItsCookie() {
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getDomStorageEnabled());
        // The user agent is expected to be replaced outright, not appended to.
        assertEquals("User-Agent:Android", settings.getUserAgentString());
        assertEquals("hide_header=1", CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void loadingOverlayShowsUnder70() {
        View loading = activity.findViewById(R.id.m_loading);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // 30 shows the overlay and 70 hides it, so 70 itself no longer counts as loading.
        chrome.onProgressChanged(web, 70);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void linksDialTelAndLoadOthersInTheView() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, URL));
        // A tel link is not loaded. A dial intent with the same data is started instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // Other links are claimed and loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, URL + "/car"));
        assertEquals(URL + "/car", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/car");
        // With two history entries, back goes back once in the WebView and shows no exit warning.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void backOnTheStartPageWarnsThenCloses() {
        activity.onBackPressed();
        assertEquals("再按一次返回退出车乐乐", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After two seconds the warning has lapsed, so this back warns again instead of closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A back straight after a warning closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelGivesThePageNull() {
        openChooser();
        assertTrue(activity.mPopupWindow.isShowing());
        // The popup is 945 px wide on this 1080-px screen, and the window is dimmed to alpha 0.7
        // while it shows.
        assertEquals(945, activity.mPopupWindow.getWidth());
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0);
        String[] rows = {"选择", "取消", "拍照", "相册"};
        int[] colors = {R.color.huise, R.color.regC55252, R.color.buleF70D3, R.color.buleF70D3};
        // Row positions match this array: the tests click 1 to cancel, 2 for the camera and 3 for
        // the gallery.
        for (int i = 0; i < rows.length; i++) {
            TextView row = (TextView) activity.popLv.getAdapter().getView(i, null, activity.popLv);
            assertEquals(rows[i], row.getText().toString());
            assertEquals(activity.getColor(colors[i]), row.getCurrentTextColor());
        }
        // Cancelling must still answer the callback, exactly once and with null, because WebView
        // expects a reply to every chooser it hands out.
        activity.popLv.performItemClick(null, 1, 1);
        assertFalse(activity.mPopupWindow.isShowing());
        assertEquals(Collections.singletonList((Uri[]) null), page);
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);

        openChooser();
        activity.popLv.performItemClick(null, 3, 3);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled gallery result also answers null and undims the window, which leaves two
        // replies in all.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, page.size());
        assertNull(page.get(1));
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void galleryPictureGoesToThePage() throws IOException {
        // The provider's query hands this path back as the DATA column of the picked image.
        media.path = picture(new File(activity.getCacheDir(), "car.png")).getPath();
        openChooser();
        activity.popLv.performItemClick(null, 3, 3);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Any id works here, since the provider's query ignores the uri.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The page gets the content Uri it was given, not the file path.
        assertArrayEquals(new Uri[] {picked}, page.get(0));
        // The stored picture is 300 by 200, yet the kept bitmap is 540 by 480, half the screen
        // width and a quarter of its height. So it is resized to fixed numbers, not in proportion.
        assertEquals(540, activity.makeBitmap.getWidth());
        assertEquals(480, activity.makeBitmap.getHeight());
        assertFalse(activity.mPopupWindow.isShowing());
    }

    @Test
    public void cameraPhotoGoesToThePage() throws Exception {
        List<Uri> oldPage = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Looks up the single-Uri chooser hook. setAccessible lets invoke work even when the
        // client's class is not public.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        // This registers a second callback, so the test can check that both callbacks receive the
        // photo.
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) oldPage::add, "image/*", "camera");
        openChooser();
        activity.popLv.performItemClick(null, 2, 2);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture output is the Uri that the provider's call returned. So the activity passes
        // the new file's path to the media provider before it starts the camera.
        assertEquals(Media.SCANNED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(media.scannedPath);
        Uri output = Uri.fromFile(photo);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photo.getParentFile());
        // The photo goes in public DCIM with a temp_comment prefix and a .jpg suffix, and any
        // middle part is allowed.
        assertTrue(photo.getName(), photo.getName().matches("temp_comment.*\\.jpg"));

        // Nothing writes the photo here, so the test fills the file itself before returning OK.
        picture(photo);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Both callbacks get the file Uri, not the provider's content Uri.
        assertEquals(Collections.singletonList(output), oldPage);
        assertArrayEquals(new Uri[] {output}, page.get(0));
        assertEquals(540, activity.makeBitmap.getWidth());
        assertEquals(480, activity.makeBitmap.getHeight());
    }

    @Test
    public void cameraWithoutAPhotoFileKeepsThePopup() throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A DCIM in which no file can be made, not even by root, as on storage that can't be written.
        assertTrue(dcim.delete());
        Files.createSymbolicLink(dcim.toPath(), Paths.get("/proc"));
        openChooser();
        activity.popLv.performItemClick(null, 2, 2);
        // When the file can't be made, no camera intent starts. A toast appears, the popup stays
        // open and the page gets no answer yet.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("无法创建图片文件", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mPopupWindow.isShowing());
        assertTrue(page.isEmpty());
    }

    private void openChooser() {
        // Null chooser params are passed, and true means the client takes the choice over itself.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page::add, null));
    }

    private static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 300x200 JPEG whatever the file's name says. The size checks rely on these
            // dimensions differing from 540x480.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Android's media provider: the picked picture's file path, and a content address for a scanned file. */
    public static class Media extends ContentProvider {
        /**
         * The content Uri returned for any scanned file. The camera test expects it as the capture
         * output.
         */
        static final Uri SCANNED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        /**
         * Set by a test before the activity queries, then returned for every query.
         */
        String path;
        /**
         * The last arg passed to call, which the camera test reads as the new photo's file path.
         */
        String scannedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has one row in the DATA column whatever uri, projection or selection is
            // asked for, so the path is always at column 0.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is ignored. Each call records arg and answers with SCANNED under
            // EXTRA_STREAM.
            scannedPath = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }

        /**
         * The remaining operations do nothing and report no type, no new row and no changed rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
