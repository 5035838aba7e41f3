/*
 * Checks a remote server for a newer build of the app, then downloads and installs it. check
 * stores a context in a static field and starts a background POST whose JSON body is encoded
 * before sending. A static handler shows a progress dialog before the request and dismisses it
 * afterwards, adding a failure toast when no usable reply came back. The reply's head block
 * supplies versionCode and updateTip: a code above the installed one opens SoftUpdateActivity,
 * otherwise a toast reports the app is current. startUpdate downloads the package on a worker
 * thread, reports through status-bar notifications, and launches the installer only when the
 * archive's package name and signatures match the running app; these steps also read the static
 * context, so check must have run first.
 */
package tallaLio.easyNote.calendar.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.Toast;

import tallaLio.easyNote.calendar.HardWareUtils;
import tallaLio.easyNote.calendar.R;
import tallaLio.easyNote.calendar.SoftUpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members serve the version check, which needs no instance; instance members serve the
 * download, whose handler and notification belong to one object.
 */
public class SoftUpdateService {

    public static final String CALENDAR_DOWNLOAD_URL = "http://update.example/p/d!c";

    /**
     * Key under which the object built by SoftUpdateParam is nested in the request body.
     */
    public static final String SOFTUPDATE_KEY = "checkVersion";
    public static final String DATA_CUR_VERSION = "curVersion";
    public static final String DATA_CUR_CHANNELCODE = "curChannelCode";
    public static final String DATA_CUR_REGIST_ID = "registId";
    public static final String DATA_CUR_LANGUAGE = "languageCode";
    public static final String DATA_CUR_USERCODE = "userCode";
    public static final String DATA_USERID = "userId";
    public static final String DATA_IMSI = "imsi";
    public static final String DATA_XPIXEL = "xPixel";
    public static final String DATA_YPIXEL = "yPixel";
    public static final String DATA_VERSION = "version";
    public static final String DATA_PKGNAME = "pkgName";
    public static final String FUNCTION_STR = "function";
    public static final String SOFTWARE_STR = "software";

    private static final long serialVersionUID = 1L;

    /**
     * Shared static results: updateTip is filled by dualJosn or dualJosnBody and passed by
     * showUpdateDlg to the update screen.
     */
    public static String updateTip = null;
    public static String versionName = null;
    public static String versionCode = null;
    public static String downloadUrl = null;

    /**
     * Names that dualJosnBody matches against incoming name/value pairs; any other name is
     * ignored.
     */
    private final String DATA_UPDATE_VERSION_CODE = "versionCode";
    private final String DATA_UPDATE_VERSION_NAME = "versionName";
    private final String DATA_UPDATE_DOWNLOAD_URL = "downloadUrl";
    private final String DATA_UPDATE_TIP = "updateTip";

    private int mVersionCode = 0;
    /**
     * Set just before the body is written. It is read by message 1 to build the install URI, and
     * its being non-null tells the I/O error path that a download notification exists.
     */
    private String mCurrentTempFilePath = null;
    private String mFileExt = "apk";
    private String mDownloadUrl = null;
    private String xPixel = null;
    private String yPixel = null;

    /**
     * Shows the same toast for any message; dualJosn posts to it when the server's code is not
     * newer. A no-argument Handler binds to the looper of the thread that creates it, here the
     * thread that initialises the class.
     */
    public static Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            showToast(
                    "已经是最新版本",
                    mContext);
        }
    };

    /**
     * Drives the download notification. Message 2 creates it, 1 turns it into a tap-to-install
     * entry, 0 removes it, and 3 shows the stopped text. Messages 1 and 3 rely on mNotification
     * from an earlier message 2, which the queue order provides.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 设置状态栏中的通知
                    setUpNotification();
                    // isDownload is only raised here and lowered by messages 0, 1 and 3.
                    isDownload = true;
                    break;
                case 1: {
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults = Notification.DEFAULT_SOUND;
                    Uri downloadUri = Uri
                            .fromFile(new File(mCurrentTempFilePath));
                    // Tapping the finished notification opens the package installer on the temp
                    // file through this VIEW intent with the archive MIME type.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(downloadUri,
                            "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            mContext, 0, installIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification
                            .setLatestEventInfo(
                                    mContext,
                                    mContext.getString(R.string.app_name),
                                    mContext.getString(R.string.finish_install_str),
                                    contentIntent);
                    isDownload = false;
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                }
                    break;

                case 0: {
                    mNotificationManager.cancel(NOTIFY_ID);
                    isDownload = false;
                }
                    break;
                case 3: {
                    // 设置状态栏中的通知
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    // An empty intent makes tapping the stopped notification only dismiss it,
                    // through the auto-cancel flag.
                    Intent intent = new Intent();
                    PendingIntent it = PendingIntent.getActivity(mContext, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // 设置状态栏中的通知的内容中各个不同view的监听
                    mNotification.setLatestEventInfo(mContext,
                            mContext.getString(R.string.app_name),
                            mContext.getString(R.string.download_net_stop_str),
                            it);
                    isDownload = false;
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                }
                    break;

                default:
                    break;
            }
        }
    };

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private boolean isDownload = false;

    /**
     * One context shared by the static check path and the instance download path; each call to
     * check replaces it.
     */
    private static Context mContext = null;

    /**
     * Entry point of the version check: the context must be stored before isHaveNewVersion,
     * because every later step reads it.
     */
    public static void check(Context context) {
        mContext = context;
        isHaveNewVersion();
    }

    /**
     * A single id, so each notify or cancel replaces or removes the same status-bar entry.
     */
    private final static int NOTIFY_ID = 0;

    public static ProgressDialog mDialog;

    /**
     * Runs on the request thread. Only the head object is read, and later duplicate keys overwrite
     * earlier ones. Example: head {"versionCode":"12"} with installed code 11 opens the update
     * screen; with installed code 12 the toast is shown instead.
     */
    public static void dualJosn(String jsonStr) {

        int versionCode = 0;
        // An empty reply does nothing at all, so neither the update screen nor the toast appears.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj == null) {
                    return;
                }
                // A missing or non-object head throws a JSONException, which the outer catch
                // swallows; versionCode stays 0 and the comparison below still runs.
                JSONObject header = jsonObj.getJSONObject("head");
                try {
                    Iterator<String> ite = header.keys();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        System.out.println("dualJosn key = " + key);
                        System.out
                                .println("dualJosn value = " + header.getString(key));
                        if (key.equals("versionCode")) {
                            // A non-numeric value throws a NumberFormatException, which the inner
                            // catch does not take. The outer catch then ends parsing with the code
                            // still 0, which sends any installed code of 0 or more to the toast.
                            versionCode = Integer.parseInt(header.getString(key));
                        } else if (key.equals("updateTip")) {
                            updateTip = header.getString(key);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }

            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo curSoftInfo = null;
            try {
                curSoftInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            // Strictly greater: an equal server code counts as up to date.
            if (versionCode > curSoftInfo.versionCode) {
                showUpdateDlg();
            } else {
                mMessageHandler.sendEmptyMessage(0);
            }
        }
    }

    private void dualJosnBody(ArrayList<NameValuePair> paramsList) {
        for (NameValuePair ele : paramsList) {
            if (TextUtils.equals(ele.getName(), DATA_UPDATE_VERSION_CODE)) {
                versionCode = ele.getValue();
            } else if (TextUtils.equals(ele.getName(), DATA_UPDATE_VERSION_NAME)) {
                versionName = ele.getValue();
            } else if (TextUtils.equals(ele.getName(), DATA_UPDATE_DOWNLOAD_URL)) {
                downloadUrl = ele.getValue();
            } else if (TextUtils.equals(ele.getName(), DATA_UPDATE_TIP)) {
                updateTip = ele.getValue();
            }
        }
    }

    public String commParamStr = SOFTWARE_STR + "=" + ";";
    public String easyNoteParamStr = SOFTWARE_STR + "=" + "1" + ";";

    /**
     * Runs on the looper of the thread that initialises the class, so the dialog calls happen
     * there and not on the request thread. Message 0 shows the dialog, 1 dismisses it, and 2
     * dismisses it and reports failure.
     */
    private static Handler mProgressHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showLoadingDlg(mContext);
            } else if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
                // The screen that asked was closed meanwhile, and its window and the dialog on it
                // went with it: nothing is dismissed or shown there.
                mDialog = null;
            } else if (msg.what == 1) {
                stopLoadingDlg(mContext);
            } else if (msg.what == 2) {
                stopLoadingDlg(mContext);
                showToast(
                        mContext.getString(R.string.update_failed),
                        mContext);
            }
        }
    };

    /**
     * paramList and context are not read: the body is built from fixed fields and the stored
     * static context.
     */
    public static void sendGetExt(String url, String paramList, Context context) {
        // Queued before the thread starts, so the dialog is always shown before message 1 or 2 can
        // arrive on the same queue.
        mProgressHandler.sendEmptyMessage(0);

        new Thread() {
            @Override
            public void run() {
                super.run();
                String strResult = null;
                JSONObject pureJson = new JSONObject();
                try {
                    // 02 is an int literal with the value 2.
                    pureJson.put(SOFTWARE_STR, 02);
                    pureJson.put(DATA_USERID, null);
                    pureJson.put(DATA_CUR_USERCODE, null);
                    pureJson.put(DATA_IMSI, null);
                    pureJson.put(DATA_CUR_VERSION, null);
                    pureJson.put(DATA_CUR_CHANNELCODE, null);
                    pureJson.put(DATA_CUR_REGIST_ID, null);
                    pureJson.put(DATA_CUR_LANGUAGE, null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Screen size and package name go into SoftUpdateParam. Its object is nested only
                // when getParamJsonObj returns non-null.
                SoftUpdateParam softUpdateParam = new SoftUpdateParam();
                softUpdateParam.xPixel = String.valueOf(HardWareUtils.getWidth(mContext));
                softUpdateParam.yPixel = String.valueOf(HardWareUtils.getHeight(mContext));
                softUpdateParam.packName = mContext.getPackageName();

                JSONObject softUpdateObj = softUpdateParam.getParamJsonObj();
                if (softUpdateObj != null) {
                    try {
                        pureJson.put(SOFTUPDATE_KEY, softUpdateObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("softUpdateParam.getParamJsonObj() = "
                        + softUpdateParam.getParamJsonObj());

                // The whole JSON text is encoded by SimpleNoteUtil.base64Encode and sent as a
                // UTF-8 string body.
                String encodeStr = SimpleNoteUtil.base64Encode(pureJson.toString());
                HttpClient httpClient = new DefaultHttpClient();
                System.out.println("encodeStr = " + encodeStr);
                try {
                    HttpPost httpPost = new HttpPost(new URI(url));
                    System.out.println("url = " + url);
                    StringEntity postEntity = new StringEntity(encodeStr, "UTF-8");
                    httpPost.setEntity(postEntity);
                    System.out.println("node2");
                    // 5000 ms to connect and 10000 ms between reads; hitting either throws into
                    // the catch below, which reports failure.
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                            10000);
                    System.out.println("node3");
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    System.out.println("node4");
                    System.out.println("response = "
                            + httpResponse.getStatusLine().getStatusCode());
                    // Only a 200 reply has its body read; any other status leaves strResult null,
                    // which is treated as failure below.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            strResult = EntityUtils.toString(entity, "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    System.out.println("strResult = ");
                    mProgressHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                    // Returning here still runs the finally block, so the connection manager is
                    // shut down on both the error and the success path.
                    return;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                System.out.println("strResult = " + strResult);
                // A missing body and the literal text null are both reported as a failed check.
                if (strResult == null || strResult.equals("null")) {
                    mProgressHandler.sendEmptyMessage(2);
                } else {
                    // Parsing runs before message 1, so the update screen or the up-to-date toast
                    // is triggered before the dialog is dismissed.
                    dualJosn(strResult);
                    mProgressHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Installed version code of the stored context's package; it needs check to have set mContext.
     */
    public static int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo curSoftInfo = null;
        try {
            curSoftInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return curSoftInfo.versionCode;
    }

    public static void isHaveNewVersion() {
        // The current code is only logged here; the comparison happens later in dualJosn.
        int currVersion = SoftUpdateService.getVersionCode();
        System.out.println("currVersion = " + currVersion);
        String paramList = "";
        sendGetExt("http://update.example/platform/platform!unified", paramList, mContext);

    }

    private static void showUpdateDlg() {
        Intent intent = new Intent(mContext, SoftUpdateActivity.class);
        // NEW_TASK lets the screen start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("UPDATE_TIP", updateTip);
        mContext.startActivity(intent);
    }

    /**
     * Does nothing for an empty path; otherwise the download runs on a new thread, and any
     * exception is only printed.
     */
    private void downloadFile(final String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        System.out.println("downloadFile = " + filePath);
        Runnable downloadRunnable = new Runnable() {
            public void run() {
                try {
                    doDownloadFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread updateThread = new Thread(downloadRunnable);
        updateThread.start();
    }

    /**
     * FLAG_ONGOING_EVENT keeps the entry from being swiped away while bytes are written. Messages
     * 1 and 3 later reuse this object and id.
     */
    private void setUpNotification() {

        // 初始化通知管理
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建一个状态栏上的通知
        mNotification = new Notification();
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotification.icon = R.drawable.top_download_icon; // 通知图标
        mNotification.tickerText = mContext.getString(R.string.start_download_str); // 通知提示信息
        mNotification.when = System.currentTimeMillis(); // 设置通知产生的时间
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
                "", contentIntent);
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    /**
     * Downloads on the calling thread and returns on any I/O or URL error; an I/O error after the
     * download started turns its notification into the stopped text. The temp file is reused
     * across runs, so a finished earlier download can be installed again without reading the body.
     */
    private void doDownloadFile(String filePath) {

        // isNetworkUrl accepts http and https URLs only; any other scheme returns before a
        // connection is opened.
        if (TextUtils.isEmpty(filePath) || !URLUtil.isNetworkUrl(filePath))
            return;
        URL downloadUrl = null;
        HttpURLConnection urlConnect = null;
        FileOutputStream fileOutStream = null;
        int totalSize = 0;
        try {
            downloadUrl = new URL(filePath);

            if (downloadUrl != null) {
                urlConnect = (HttpURLConnection) downloadUrl.openConnection();
                urlConnect
                        .setConnectTimeout(5000);
                urlConnect.setRequestMethod(HttpGet.METHOD_NAME);
                System.out.println("setConnectTimeout node1");
                urlConnect.connect();

                totalSize = urlConnect.getContentLength();
                System.out.println("setConnectTimeout totalSize" + totalSize);
                // A length below 10000 bytes ends the download without a notification; this
                // includes -1, which is reported when the server sends no length.
                if (totalSize == 0 || totalSize < 10000)
                    return;

                InputStream inputStream = urlConnect.getInputStream();
                if (inputStream != null) {
                    System.out.println("setConnectTimeout node2");
                    // 初始化文件
                    String str = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + PathUtil.SIMPLE_NOTE_DOWNLOAD;
                    File file = new File(str);

                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    System.out.println("setConnectTimeout node3");
                    // The archive always goes to one fixed name under the download folder in
                    // external storage, so each run overwrites the previous file.
                    str += "/" + PathUtil.SOFT_UPDATE_TEMP_APK_NAME + "." + mFileExt;
                    File tempFile = new File(str);
                    File parent = tempFile.getParentFile();

                    System.out.println("setConnectTimeout parent = "
                            + parent.getAbsolutePath());
                    if (parent != null && (!parent.exists())) {
                        parent.mkdirs();
                    }
                    System.out.println("setConnectTimeout node5");
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }

                    int downloadSize = 0;
                    System.out.println("setConnectTimeout node6");
                    // Reuse check: with an existing 5,000,000-byte file and a reported length of
                    // 5,000,000, the body is skipped and the file is opened. Any other length
                    // rewrites the file, because FileOutputStream truncates it on opening.
                    if (tempFile.length() != totalSize) {
                        System.out.println("setConnectTimeout node7");
                        // Posted before the first write, so the ongoing notification exists before
                        // message 1 or 3 can refer to it.
                        mHandler.sendEmptyMessage(2);
                        mCurrentTempFilePath = str;
                        fileOutStream = new FileOutputStream(mCurrentTempFilePath);
                        byte[] buffer = new byte[4 * 1024];
                        int currSize;
                        int rate = 0;
                        System.out.println("setConnectTimeout node5");
                        while (true) {
                            currSize = inputStream.read(buffer);
                            System.out.println("setConnectTimeout currSize = " + currSize);
                            // read returns -1 at the end of the stream, which ends the loop.
                            if (currSize <= 0) {
                                break;
                            }
                            fileOutStream.write(buffer, 0, currSize);
                            downloadSize += currSize;
                            if (rate == 0
                                    || (downloadSize * 100 / totalSize - 2 >= rate)) {
                                rate += 2;
                            }
                        }
                        // openFile may delete the archive when its signature does not match, which
                        // is why the file's existence chooses between message 1 and message 0.
                        openFile(tempFile);
                        // The notification offers the install, or goes with a deleted archive.
                        mHandler.sendEmptyMessage(tempFile.exists() ? 1 : 0);
                    } else {
                        System.out.println("setConnectTimeout node6");
                        // 文件存在直接打开
                        if (tempFile.length() > 0) {
                            openFile(tempFile);
                        }
                    }
                    System.out.println("setConnectTimeout node7");
                    inputStream.close();
                    if (fileOutStream != null) {
                        fileOutStream.close();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download that started and broke off says so in its notification.
            if (mCurrentTempFilePath != null) {
                // An error before message 2 was sent leaves this field as an earlier run left it.
                mHandler.sendEmptyMessage(3);
            }
        } finally {
            try {
                if (fileOutStream != null) {
                    // Closing in finally covers the early returns and the error paths, which skip
                    // the closes inside the try.
                    fileOutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnect != null) {
                urlConnect.disconnect();
            }
        }
    }

    public void startUpdate() {

        // Starts the download on a background thread; the installer opens only after the signature
        // check passes.
        downloadFile(CALENDAR_DOWNLOAD_URL);
    }

    private void openFile(File fileHandler) {

        if (fileHandler == null) {
            return;
        }

        // An archive from another package or signer is deleted and never offered for install.
        if (!hasSameSignature(fileHandler)) {
            fileHandler.delete();
            return;
        }

        System.out.println("直接安装!");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // An empty MIME type from PathUtil sends a data-only VIEW intent and leaves resolution to
        // the system.
        String type = PathUtil.getMIMEType(fileHandler);
        if (TextUtils.isEmpty(type)) {
            intent.setData(Uri.fromFile(fileHandler));
        } else {
            intent.setDataAndType(Uri.fromFile(fileHandler), type);
        }
        mContext.startActivity(intent);
    }

    /**
     * Reads the signatures from both the archive and the installed package. Arrays.equals needs
     * the same count and order, with each Signature equal to its counterpart.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo archiveInfo = manager.getPackageArchiveInfo(
                apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An unparsable archive, or one carrying no signatures, counts as a mismatch.
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo currentInfo = manager.getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return mContext.getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(currentInfo.signatures, archiveInfo.signatures);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void showLoadingDlg(Context context) {
        System.out.println("dialog showLoadingDlg");
        // ProgressDialog.show creates and shows the dialog at once, so the context must be able to
        // host a window, such as an Activity.
        mDialog = ProgressDialog.show(context, "", context.getString(R.string.check_update));
        mDialog.setIcon(0);
    }

    private static void stopLoadingDlg(Context context) {
        System.out.println("dialog stopLoadingDlg");
        // Relies on mDialog from message 0, which the handler queue order places before message 1
        // or 2.
        mDialog.dismiss();
    }

    public static void showToast(String str, Context context) {
        // Empty text or a null context shows nothing; otherwise a short toast appears in the
        // middle of the screen.
        if (!TextUtils.isEmpty(str) && context != null) {
            Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Caches the installed version code into mVersionCode; a missing package leaves the previous
     * value, 0 at the start.
     */
    private void getCurrentVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            if (packageInfo != null) {
                mVersionCode = packageInfo.versionCode;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

    }

}
