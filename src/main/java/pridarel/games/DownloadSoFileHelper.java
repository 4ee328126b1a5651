/*
 * Makes sure a native game library is in the app-private "libs" directory with the expected MD5,
 * then opens AppActivity. When the library is missing or differs, it downloads a zip from a
 * rotating set of CDN hosts and unpacks it. startCheckSoFile drives the check path:
 * needDownloadSo, then downloadSo, whose OkHttp callback writes the zip, then downloadFinished,
 * which unpacks, checks again and either loads the library through startGame(true) or retries.
 * retryTime is shared state that picks the host for each attempt and limits attempts before an
 * error dialog appears. The library's MD5 is cached in the "data" preferences under KEY_CUR_MD5;
 * downloadSo clears it and recordMD5 fills it again after a load. init or enterGame must set the
 * activity before any other call.
 */
package pridarel.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pridarel.jiaxiangmj.baidu.R;

public class DownloadSoFileHelper {

    private static final String TAG = "DownloadSoFileHelper";

    private static DownloadSoFileHelper instance;
    /**
     * Start time of startCheckSoFile, used only to log the total time until AppActivity is opened.
     */
    private long beginTS = 0;

    // ================打包参数==========================
    private static final String APPID = "";
    private static final String CHANNELID = "";
    private static final String CLIENTVERSION = "";
    private static final boolean isBaseApk = false;
//     游戏so文件md5
    private static final String NEED_SO_MD5 = "f8dff36d017c6b91c8929854f3c8c5a0";
    //  要检查的so文件名
    private static final String CHECK_SO_NAME = "libwlgame.so";

    /**
     * Host prefixes for downloads; getDownloadUrl picks one by retryTime modulo the array length.
     */
    private static final String[] CDN_PRESETS = new String[]{"cfile0", "cfile1", "cfile2"};
    /**
     * Filled with host prefix, expected MD5 and library name; for example retryTime 1 gives host
     * cfile1, a folder named by the MD5 and the file libwlgame.so.zip.
     */
    private static final String URL_FORMAT = "https://%s.gamecdn.example/apkres/%s/%s.zip";
    private static final String KEY_CUR_MD5= "curMD5";
    /**
     * Attempt index: 0 for the first download, raised by doRetry up to CDN_PRESETS.length - 1, and
     * set to -1 by the dialog's retry button so the next doRetry starts again at 0.
     */
    private int retryTime = 0;
    private static final int sleepTime = 2000;	//  等待时间
    private Activity mActivity = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; there is
     * no locking around the null check.
     */
    public static DownloadSoFileHelper getInstance() {
        if (instance == null) {
            instance = new DownloadSoFileHelper();
        }

        return instance;
    }

    /**
     * The stored activity supplies views, preferences, the private directory and the context for
     * starting AppActivity, so it must be set before startCheckSoFile.
     */
    public void init(Activity activity){
        mActivity = activity;
    }
  
    public void startCheckSoFile(){

        try {
            // Blocks the calling thread for sleepTime, 2000 ms, before the check starts.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        updateTextLab("检查游戏资源中，请耐心等待……");
        beginTS = System.currentTimeMillis();
        Log.d(TAG, "on start");
        // A missing or mismatching library shows the download panel and starts an attempt with the
        // current retryTime (0 at first, so host cfile0); otherwise the library is loaded at once.
        if (needDownloadSo(CHECK_SO_NAME)) {
            RelativeLayout showView = mActivity.findViewById(R.id.download_show);
            showView.setVisibility(View.VISIBLE);
            downloadSo(getDownloadUrl(), CHECK_SO_NAME);
        } else {
            startGame(true);
        }
    }

    private void CallCustomerService() {
        // The three packaging constants become query parameters; the URL is opened by whatever app
        // handles ACTION_VIEW, and any failure such as no handler is only printed.
        final String url = String.format("https://chat.support.example/web/chat2?appid=%s&channel_id=%s&client_version=%s",
                APPID,CHANNELID, CLIENTVERSION);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "url===" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Skips the library check and load entirely and goes straight to the timed launch of
     * AppActivity.
     */
    public void enterGame(Activity activity) {
        init(activity);
        startGame(false);
    }
    private void startGame(boolean enterGame) {
        // false: a background thread waits, then opens AppActivity and finishes the current
        // activity; true: loads the library on the calling thread, records its MD5 and opens
        // AppActivity at once.
        if (!enterGame) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long beginSleepTs = System.currentTimeMillis();
                    // passTime is measured right after beginSleepTs, so it is about 0 and waitTime
                    // is about the full 2000 ms.
                    long passTime = System.currentTimeMillis() - beginSleepTs;
                    long waitTime = sleepTime - passTime;
                    if (waitTime > 0) {
                        try {
                            Thread.sleep(waitTime);     //  保持最小显示时间
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(mActivity, AppActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
            }).start();
        }
        else {

            long beginTs = System.currentTimeMillis();
            File file = new File(getSOPath(), CHECK_SO_NAME);
            // If the file is absent, System.load is skipped but AppActivity still starts.
            if (file.exists()) {
                load(file);
                recordMD5();
            }
            long useTms = System.currentTimeMillis() - beginTs;
            Log.d(TAG, "load so file use time :" + useTms);
            Log.d(TAG, "start to enter game use time : " + (System.currentTimeMillis() - beginTS));
            Intent intent = new Intent(mActivity, AppActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }


    /**
     * 判断so文件是否需要更新
     */
    private Boolean needDownloadSo(String savedFileName) {
        // True when the file is absent or its MD5 differs; the MD5 may come from the cache, and a
        // null MD5 also counts as a mismatch because equals(null) is false.
        File saveFile = new File(getSOPath(), savedFileName);
        if (!saveFile.exists()) {
            return true;
        }
        long beginTs = System.currentTimeMillis();
        String md5sum = getFileMD5(saveFile);
        long useTms = System.currentTimeMillis() - beginTs;
        Log.d(TAG, "md5 use time : " + useTms);
        if (NEED_SO_MD5.equals(md5sum))
            return false;
        else
            return true;
    }
    /**
     * Does nothing if the cache already holds a value; otherwise it hashes the file on a new
     * thread, and getFileMD5 then reads the file because the cache is still empty.
     */
    private void recordMD5() {
        final SharedPreferences sharedPreferences  = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String md5 = sharedPreferences.getString(KEY_CUR_MD5, "");
        if(!md5.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File saveFile = new File(getSOPath(), CHECK_SO_NAME);
                if (!saveFile.exists()) {
                    return ;
                }
                String md5sum = getFileMD5(saveFile);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(KEY_CUR_MD5, md5sum);
                editor.commit();
            }
        }).start();
    }
    /**
     * Returns null for null or empty input; otherwise each byte gives two hex digits, so a 16-byte
     * MD5 gives 32 characters.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking maps a negative byte to 0..255, for example -1 becomes 255 and prints as ff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // A single-digit value gets a leading zero, so 10 prints as 0a.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for anything that is not a regular file or on any read or digest error. A
     * non-empty cached value is returned without reading the file, so the result reflects the
     * file's bytes only when the cache was empty.
     */
    private String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }

        String md5 = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE).getString(KEY_CUR_MD5,"");
        if(!md5.isEmpty()) {
            Log.d(TAG, "get md5 from record data");
            return md5;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Hashes the file in 1024-byte chunks until read returns -1.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.d(TAG, "get md5 by calculate file data");
        return bytesToHexString(digest.digest());
    }

    /**
     * 下载文件Url
     */
    private String getDownloadUrl() {
        // retryTime 0, 1 and 2 select cfile0, cfile1 and cfile2.
        int presetIndex = retryTime % CDN_PRESETS.length;
            return String.format(URL_FORMAT, CDN_PRESETS[presetIndex], NEED_SO_MD5, CHECK_SO_NAME);
    }

    /**
     * so文件地址
     */
    private String getSOPath() {
        // getDir creates the private directory if it does not exist yet.
        return mActivity.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }
    /**
     * Posts to the UI thread, so it can be called from the OkHttp callback thread.
     */
    private void updateTextLab(final String text){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = mActivity.findViewById(R.id.download_remind);
                textView.setText(text);
            }
        });
    }
    /**
     * Deletes an old zip and clears the cached MD5, then enqueues an asynchronous request. A fully
     * written body goes to downloadFinished, and any failure goes to downloadFailed.
     */
    private void downloadSo(String downloadUrl, String fileName) {
        final String savePath = getSOPath();
        final String saveFileName = fileName + ".zip";
        Request request = new Request.Builder().url(downloadUrl).build();
        OkHttpClient client = new OkHttpClient();
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(savePath, saveFileName);
        if (file.exists())
            file.delete();
        SharedPreferences sp = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        // Clearing the cache makes the check after the download hash the new file instead of
        // returning the old MD5.
        editor.remove(KEY_CUR_MD5);
        editor.commit();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                downloadFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                //  更新进度条
                ProgressBar progressBar = mActivity.findViewById(R.id.progress_bar);

                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server does not send the length.
                    long total = response.body().contentLength();
                    File file = new File(savePath, saveFileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    long beginTs = System.currentTimeMillis();
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example 512 bytes of 2048 gives 0.25 * 100 = 25 percent.
                        int progress = (int) (sum * 1.0f / total * 100);
                        progressBar.setProgress(progress);
                    }
                    fos.flush();

                    //下载完成
                    long useTms = (System.currentTimeMillis() - beginTs) / 1000;
                    Log.d(TAG, "download use time : " + useTms + "s");
                    updateTextLab("检查游戏资源中，请耐心等待……");
                    // Unpacking and verification run on this callback thread.
                    downloadFinished(file);
                } catch (Exception e) {
                    Log.d(TAG, "download onFailure: error=" + e.getMessage());
                    downloadFailed();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    private void downloadFailed() {
        doRetry();
    }

    /**
     * The dialog cannot be cancelled: Retry restarts the attempts, the neutral button opens the
     * support chat and Exit kills the process.
     */
    private void showErrorDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle("错误")
                        .setMessage("游戏加载失败，请检查网络是否正常")
                        .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "点击重试按钮");
                                // doRetry raises -1 to 0, so the new round starts at cfile0 and
                                // allows three more attempts.
                                retryTime = -1;
                                doRetry();
                            }
                        })
                        .setNeutralButton("联系客服", null)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button b = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallCustomerService();
                            }
                        });
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the first press of the back key.
                        return (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * From retryTime 0 it goes to 1 and then 2, then shows the dialog: three attempts per round,
     * the first plus two retries.
     */
    private void doRetry() {
        if (retryTime < CDN_PRESETS.length - 1) {
            retryTime += 1;
            downloadSo(getDownloadUrl(), CHECK_SO_NAME);
        } else {
            showErrorDialog();
        }
    }

    /**
     * Success needs an unzip without IOException and an extracted library matching NEED_SO_MD5;
     * needDownloadSo hashes the file again because downloadSo cleared the cache.
     */
    private void downloadFinished(File file) {
        boolean success = unpackZip(file.getAbsolutePath(), getSOPath())
                && !needDownloadSo(CHECK_SO_NAME);
        if (success) {
            startGame(true);
        } else {
            doRetry();
        }
    }

    /**
     * 解压zip压缩文件到指定目录
     */
    private boolean unpackZip(String zipPath, String unzipPath){
        long beginTs = System.currentTimeMillis();
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        //zip解压
        try
        {
            is = new FileInputStream(zipPath);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[2048];
            int count;
            // Each file entry is written to unzipPath/name and overwrites any existing file; the
            // zip itself is not deleted here.
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {//文件目录
                    File fmd = new File(unzipPath, filename);
                    fmd.mkdirs();
                    continue;
                }
                // For example an entry named ../x resolves outside unzipPath and is skipped, while
                // libwlgame.so resolves inside it. The added separator also rejects a sibling
                // directory whose name only starts with the same text.
                String outPath = unzipPath + "/" + filename;
                // 跳过解压后会落在目标目录之外的条目
                if (!new File(outPath).getCanonicalPath().startsWith(new File(unzipPath).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                fout = new FileOutputStream(outPath);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any IOException, including a corrupt zip, gives false; files already extracted stay
            // on disk.
            return false;
        }
        finally {
            try {
                if (zis != null)
                    zis.close();
            } catch (IOException e) {
            }
            try {
                if (fout != null)
                    fout.close();
            } catch (IOException e) {
            }
        }
        long useTms = System.currentTimeMillis() - beginTs;
        Log.d(TAG, "unzip use time : " + useTms);
        // Also true for a zip with no entries; the MD5 check in downloadFinished then catches a
        // missing library.
        return true;
    }
    /**
     * 加载指定路径下的so文件
     */
    private void load(File file) {
        // System.load needs an absolute path; if loading fails, the UnsatisfiedLinkError is not
        // caught here.
        System.load(file.getAbsolutePath());
    }
}
