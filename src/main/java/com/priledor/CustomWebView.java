/*
 * A WebView that renders stored rich-text HTML with locally cached images and opens tapped images
 * in a photo viewer. loadUrlHtml unescapes the HTML, caps image widths and rewrites each image src
 * to a digest-based file name. It starts a TaskImg download for every image not yet on disk, then
 * writes the page into the image cache directory and loads it from there, so the bare file names
 * resolve to the cached files. Each finished download reloads the view to pick up newly arrived
 * images. After every page load, MyWebViewClient injects a script that sends image clicks to the
 * JavascriptInterfaces bridge; it also hands tel:, sms: and .apk links to other apps.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrarix.CacheHandler;
import com.priledor.photoview.PhotoViewer;
import com.lorrazo.log.Digester;
import com.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ClickableViewAccessibility")
public class CustomWebView extends WebView {

    /**
     * Context given at construction. MyWebViewClient and TaskImg use it to start activities, send
     * broadcasts and find the cache directory.
     */
    Context mContext;
    final String HtmlName = "richtext.html";
    ArrayList<String> mImgList;
    ArrayList<String> mLocalFilePathList;
    /**
     * Last HTML passed to loadUrlHtml, kept so onReceivedError can rebuild the page file when it
     * is missing.
     */
    String mIntroHtml;

    @SuppressLint("NewApi")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        try {
            WebView.class.getMethod("getSelection", new Class[]{null}).setAccessible(true);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        WebSettings webSettings = this.getSettings();
        // Turning off the wide viewport while keeping overview mode lays the page out to the
        // view's own width.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // 设置是否支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 低版本使用单列布局
        if (Utils.getAndroidSDKVersion() < 20) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            if (Utils.getAndroidSDKVersion() >= 16) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
        }

    }

    /**
     * 加载Html数据
     */
    public void loadUrlHtml(Context context, String introHtml) {
        // Empty input returns early, leaving mIntroHtml, mLocalFilePathList and the current page
        // unchanged.
        if (Utils.isTextEmpty(introHtml))
            return;
        mIntroHtml = introHtml;
        String html = replaceHtml(context, introHtml);
        mLocalFilePathList = new ArrayList<String>();
        // Sources are extracted after replaceHtml, so img tags that arrived escaped as &lt;img are
        // found too.
        ArrayList<String> arr = getImageSrc(html);

        for (String url : arr) {
            try {
                // Only a .gif ending keeps its extension; every other image, png included, is
                // cached as .jpg. TaskImg applies the same rule, so both compute the same file
                // name.
                String fileType = ".jpg";// 默认后缀名为jpg
                if (url.endsWith(".gif")) {
                    fileType = ".gif";
                }

                String urlMD5 = Digester.getInstance().digest(url) + fileType;
                // Rewrites the URL in the page to the bare cached file name, which resolves inside
                // the cache directory where the page file is written.
                html = html.replaceAll(url, urlMD5);
                File localFile = new File(CacheHandler.getImageCacheDir(context),
                        Digester.getInstance().digest(url) + fileType);

                // A path is added whether or not the file exists yet, so the list has one entry
                // per matched image in page order, duplicates included.
                mLocalFilePathList.add("file://" + localFile.getAbsolutePath());

                // Missing files are downloaded in the background. executeOnExecutor does not exist
                // below API 11, so plain execute is used there.
                if (!localFile.exists()) {
                    TaskImg task = new TaskImg();

                    if (Utils.getAndroidSDKVersion() >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    } else {
                        task.execute(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // String.format puts the rewritten HTML in place of %s.
        String webInfo = "<html>"
                + "<head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body style=\"padding:10px;\"></div><span>%s<br/></span></div></body>"
                + "</html>";
        // The page file is deleted and rewritten on every call, so only the latest content exists.
        // Write errors are silently ignored.
        File file = new File(CacheHandler.getImageCacheDir(context), HtmlName);// file是文件全路径.
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(String.format(webInfo, html).getBytes());

            fos.close();

        } catch (Exception e) {
        }

        // 暴露一个方法
        try {
            // The bridge name imagelistner must match window.imagelistner in the script injected
            // by addImageClickListner.
            addJavascriptInterface(new JavascriptInterfaces(context), "imagelistner");
        } catch (Exception e) {
        }

        this.setWebViewClient(new MyWebViewClient());
        this.loadUrl(htmlImgDirs(context) + "/" + HtmlName);
    }

    private String htmlImgDirs(Context context) {
        String dirs = "file://" + CacheHandler.getImageCacheDir(context).getAbsoluteFile();
        return dirs;
    }

    // 注入js函数监听
    private void addImageClickListner() {
        // Runs inside the loaded page after each onPageFinished. It attaches a click handler to
        // every img that exists at that moment, passing its src to openImage.
        this.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()  " + "    {  "
                + "          window.imagelistner.openImage(this.src);  "
                + "    }  " + "}" + "})()");
    }

    /**
     * Returns img src values in document order. The src must contain one of the listed extensions
     * (case-insensitive), and the capture ends at that extension followed by a word boundary. For
     * an unquoted src the match can run past spaces, so only the text before the first whitespace
     * is kept: src=a b.png gives a, while a quoted value keeps its spaces.
     */
    public static ArrayList<String> getImageSrc(String htmlCode) {

        // 使用正则表达式将img标签的src内容提取到集合中
        ArrayList<String> imageSrcList = new ArrayList<String>();
        Pattern p = Pattern
                .compile(
                        "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>",
                        Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(htmlCode);
        String src;
        while (m.find()) {
            if (m.group(1) == null || m.group(1).trim().length() == 0)
                src = m.group(2).split("\\s+")[0];
            else
                src = m.group(2);
            imageSrcList.add(src);
        }

        return imageSrcList;
    }

    /**
     * 替换Html标签，转换为Html文字
     */
    private String replaceHtml(Context context, String data) {
        // width divided by density is the screen width in dp, so 1080 px at density 3 gives 360.
        // dipToPixels(context, 12) is subtracted from that, and the result becomes every img's
        // inline max-width.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int dens = (int) (width / getResources().getDisplayMetrics().density - Utils.dipToPixels(context,
                12.0F));
        String maxWidth = String.format("<img style=\"max-width:%d\"", dens);
        // Unescapes the entities the stored HTML uses, then inserts the max-width style right
        // after every img or IMG tag name, ahead of the tag's own attributes.
        return data.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&#xd;", "").replaceAll("&#xD;", "")
                .replaceAll("&nbsp;", " ").replaceAll("&quot;", "\"").replaceAll("<img", maxWidth)
                .replaceAll("<IMG", maxWidth);
    }

    /**
     * 调用隐藏方法
     */
    public void callHiddenWebViewMethod(String method) {
        // Reflectively calls a public no-argument WebView method by name. Any failure, including a
        // missing method, is silently ignored.
        try {
            Method m = android.webkit.WebView.class.getMethod(method);
            m.invoke(this);
        } catch (Exception e) {
        }
    }

    /**
     * 调用webView.onResume()方法
     */
    public void onCusResume() {
        // Below API 11 onResume and onPause are not part of the public WebView API, so they are
        // reached by reflection instead.
        if (Utils.getAndroidSDKVersion() < 11) {
            callHiddenWebViewMethod("onResume");
        } else {
            onResume();
        }
    }

    /**
     * 调用webView.onPause()方法
     */
    public void onCusPause(Context context) {
        if (Utils.getAndroidSDKVersion() < 11) {
            // On old releases, timers are paused first. If the activity is finishing, the page is
            // also blanked before the reflective onPause.
            pauseTimers();
            if (((Activity) context).isFinishing()) {
                loadUrl("about:blank");
            }
            callHiddenWebViewMethod("onPause");
        } else {
            onPause();
        }
    }

    // js通信接口
    public class JavascriptInterfaces {
        private Context context;

        public JavascriptInterfaces(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String img) {
            if (!Utils.isTextEmpty(img)) {
                if (img.startsWith("file://///")) {
                    for (String s : mLocalFilePathList) {
                        if (!s.startsWith("file://///")) {
                            s.replace("file:///", "file://///");
                        }
                    }
                }
            }
            // The viewer opens only when the current page matched at least one image and the
            // clicked src is non-empty. It is marked as a local path because loadUrlHtml rewrote
            // every matched src to a cached file.
            if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {

                if (!Utils.isTextEmpty(img)) {

                    try {
                        PhotoViewer photoViewer = new PhotoViewer(context, img);

                        photoViewer.setIsLocalPath(true);
                        photoViewer.showPhotoViewer(CustomWebView.this);
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    /*****************************************************************************/
    // 事件接管
    /*****************************************************************************/

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("tel:")) {
                String phone = "";
                if (url.startsWith("tel://")) {
                    phone = url.substring(url.indexOf("//") + 1);
                } else {
                    phone = url.substring(url.indexOf(":") + 1);
                }

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                mContext.startActivity(intent);
            }

            else if (url != null && url.startsWith("sms:")) {
                // For example, sms:555?body=hi%20there splits at body= into phone 555? and message
                // hi%20there, which is decoded to hi there. The phone keeps every character before
                // body=.
                int bodyIndex = url.indexOf("body=");
                String phone = bodyIndex < 0 ? url.substring(url.indexOf(":") + 1)
                        : url.substring(url.indexOf(":") + 1, bodyIndex);
                String msg = bodyIndex < 0 ? "" : url.substring(bodyIndex + 5);
                Uri smsToUri = Uri.parse("smsto:" + phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                try {
                    intent.putExtra("sms_body", URLDecoder.decode(msg, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }
            else if (url != null && (url.endsWith(".apk") || url.contains(".apk"))) {
                Intent androidurlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(androidurlIntent);
            } else {
                // Every other URL falls through to the default handling, which lets this WebView
                // load it.
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Returning true tells the WebView the link was handled and must not be loaded here.
            return true;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is turned on again before injection, because the click-listener script
            // runs as a javascript: URL.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // 注入js函数监听
            addImageClickListner();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!Utils.isTextEmpty(failingUrl)) {
                if (failingUrl.contains("file://")) {
                    File file = new File(CacheHandler.getImageCacheDir(mContext), HtmlName);
                    if (file.exists()) {
                        loadUrl(htmlImgDirs(mContext) + "/" + HtmlName);
                    } else {
                        loadUrlHtml(mContext, mIntroHtml);
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load; there is no path that proceeds.
            handler.cancel(); // 拒绝证书无效的网站
        }
    }

    // 下载Img图片
    class TaskImg extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Uses the same .gif/.jpg rule and digest as loadUrlHtml, so the file lands at the
            // name the page references.
            String fileType = ".jpg";// 默认后缀名为jpg
            String urlImg = (String) params[0];
            if (urlImg.endsWith(".gif")) {
                fileType = ".gif";
            }
            final File localFile;
            try {
                localFile = new File(CacheHandler.getImageCacheDir(mContext),
                        Digester.getInstance().digest(urlImg) + fileType);
                if (!localFile.exists()) {
                    localFile.createNewFile();
                }

                RandomAccessFile file = new RandomAccessFile(localFile, "rw");

                // An existing file's length becomes the Range start, and writing continues from
                // that offset, so a leftover of 4096 bytes sends bytes=4096- and appends from byte
                // 4096.
                int start = (int) file.length();
                file.seek(start);

                URL url = new URL(urlImg);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "NetFox");
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                // 网络超时
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);

                InputStream in = conn.getInputStream();

                byte buff[] = new byte[1024];
                int len = 0;

                if (in != null) {
                    while ((len = in.read(buff)) != -1) {
                        file.write(buff, 0, len);
                        start += len;
                    }
                    file.close();
                    in.close();
                }


            } catch (Exception e) {
                // On any failure the partial file is deleted, so the next attempt starts from byte
                // 0. An Error object is returned rather than thrown.
                try {

                    final File localFileTmp = new File(CacheHandler.getImageCacheDir(mContext),
                            Digester.getInstance().digest(urlImg) + fileType);
                    if (localFileTmp.exists()) {
                        localFileTmp.delete();
                    }
                } catch (Exception e2) {
                }


                return new Error(e.getMessage());
            }
            try {

                // Announces the new file to the media scanner; failures here are ignored.
                Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(localFile);
                intentScan.setData(uri);
                mContext.sendBroadcast(intentScan);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Every finished task reloads the page, whether it succeeded or failed, so a page
                // with several images reloads several times.
                CustomWebView.this.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
