/*
 * Downloads an app update described by an ApkUpdateInfo passed in the start intent, then offers to
 * install it. onStartCommand removes any same-named APK and posts a progress notification. It then
 * fixes apkFile and queues the download on a single worker thread. The worker reports back through
 * a Handler built on the main thread: what 2 carries a percentage for the notification, 1 means
 * success and opens an install dialog over the current activity, and 0 means failure and posts a
 * notification that restarts this service with the same info. Installing hands the file to the
 * system installer, then shuts down BLE, every activity and the process.
 */
package com.tellalix.thermometer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.AndroidUtils;
import com.tellalix.thermometer.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 软件更新
 */
public class UpdateService extends Service {
    /**
     * Only overwritten when an intent brings extras, so a start without extras reuses the info
     * from the previous start.
     */
    private ApkUpdateInfo updateInfo;
    private final String updateFileDir = "/uply/UpdateFile/";
    private File apkFile;

    //通知栏
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * One id for progress, failure and later updates, so each new post replaces the notification
     * already shown.
     */
    private int notificationId = 0;
    private PendingIntent pendingIntent;
    private RemoteViews remoteViews;

    private Intent homeIntent;

    /**
     * A single thread, so a second start while a download runs is queued behind it rather than run
     * alongside.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(); //创建线程

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system re-creates the service after killing it.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                updateInfo = (ApkUpdateInfo) bundle.getSerializable("updateInfo");
            }
        }
        if (updateInfo != null) {
            deleteOldApk(updateInfo.version_name);
            // These steps must come before startDownload. The worker reads apkFile, and progress
            // messages use remoteViews and notificationManager, which are created here.
            showProgressNotification();
            apkFile = getApkFile(updateInfo.version_name);
            startDownload(updateInfo);
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 获取apk安装文件
     */
    public File getApkFile(String versionName) {
        File file = null;
        if (AndroidUtils.isExternalStorageMounted()) {
            // From 7.0 the installer reads the package through FileProvider, so it stays in the app's own files;
            // before that it reads the file itself, which it can do only on external storage.
            File path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : AndroidUtils.getExternalStorageDir();
            // Plain string join of the base directory and the fixed relative path, which already
            // carries its own leading and trailing slashes.
            String fileFullPath = path + updateFileDir;
            File fileDir = new File(fileFullPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The name comes from getApkFileName, so for version "1.2" it is the app's name string
            // followed by "1.2.apk".
            file = new File(fileDir, getApkFileName(versionName));
        } else {
            File path = AndroidUtils.getUpdateDir(this);
            file = new File(path, getApkFileName(versionName));
            try {
                // An IOException from the permission change is only logged, and the file object is
                // still returned.
                AndroidUtils.chmod(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 删除已存在的同名安装包
     */
    private void deleteOldApk(String newVersionName) {
        String newApkFileName = getApkFileName(newVersionName);
        if (AndroidUtils.isExternalStorageMounted()) {
            //删除 getApkFile 所用存储 /uply/UpdateFile/ 目录下同名的apk
            File path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : AndroidUtils.getExternalStorageDir();
            File fileDir = new File(path + updateFileDir);
            if (fileDir.exists() && fileDir.isDirectory()) {
                File[] files = fileDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (newApkFileName.equals(fileName)) {
                            files[i].delete();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void showProgressNotification() {
        // 创建一个NotificationManager的引用
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // The custom layout starts at 0%. startDownload later edits these same views and re-posts
        // the notification to show progress.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.string_process_download));
        remoteViews.setTextViewText(R.id.notificationPercent, 0 + "%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContent(remoteViews);
        homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A tap brings HomeActivity forward; SINGLE_TOP reuses it when it is already at the top.
        pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private String getApkFileName(String versionName) {
        return ResourceUtils.getString(R.string.string_apk_name) + versionName + ".apk";//本地apk文件名 随意起名字
    }

    public long downloadFile(String downloadUrl, String saveFilePath,
                             Handler handler) throws Exception {
        int percentCurrent = 0;
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        long currentByteRead = 0;
        long totalBytes = 0;

        URL url = new URL(downloadUrl);
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);

            // The length is -1 when the server sends none. In that case percent stays 0 below, so
            // only the first chunk reports progress (5%).
            totalBytes = connection.getContentLength();

            // Only 404 is singled out here; other error statuses surface as an IOException from
            // getInputStream, and the caller treats both as failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            is = connection.getInputStream();
            // false truncates any existing file, so a retry starts from an empty file.
            fileOutputStream = new FileOutputStream(saveFilePath, false);
            byte buffer[] = new byte[1024];
            int readsize = 0;
            while ((readsize = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readsize);

                // 当前下载量
                currentByteRead += readsize;
                //下载百分比
                long percent = totalBytes > 0 ? currentByteRead * 100 / totalBytes : 0;
                // Progress moves in steps of 5, at most one step per chunk of up to 1024 bytes.
                // Example: with 1000 total bytes, the first chunk always sends 5. Once 100 bytes
                // are read, percent is 10 and 10 − 5 ≥ 5, so 10 is sent.
                if (percentCurrent == 0 || percent - 5 >= percentCurrent) {
                    percentCurrent += 5;
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = percentCurrent;
                    handler.sendMessage(message);
                }

            }
        } finally {
            // The connection and streams are released whether the loop ends normally or throws;
            // the exception still reaches the caller.
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }

        // Bytes actually written, which executeDownload uses to decide success.
        return currentByteRead;
    }

    /**
     * 开始下载
     */
    public void startDownload(ApkUpdateInfo apkUpdateInfo) {
        // Created on the thread running onStartCommand, the main thread, so UI and notification
        // updates run there even though the worker sends the messages.
        executeDownload(apkUpdateInfo.version_url, new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        //下载失败,取消 本地保存的下载状态
                        saveDownloadState(false);
                        showFailNotification();
                        break;
                    case 1:
                        //下载成功,取消 本地保存的下载状态
                        saveDownloadState(false);
                        showInstallDialog(apkFile);
                        break;
                    case 2:
                        // The percentage arrives as a boxed Integer from downloadFile.
                        int percent = (int) msg.obj;
                        remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
                        remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
                        // remoteViews was changed in place, so re-posting the same notification
                        // object publishes the new progress.
                        notificationManager.notify(notificationId, notification);
                        break;
                    default:
                        stopService(homeIntent);
                        break;
                }
            }
        });
    }

    /**
     * 保存下载状态
     */
    private void saveDownloadState(boolean state) {
        SharedPrefsUtils.put(this, "save_down_apk_state_key", state);
    }

    /**
     * 下载apk失败时 提示重新下载
     * Notification 点击时 重新启动 service 重新下载
     */
    private void showFailNotification() {
        Bundle bundle = new Bundle();
        // The same update info goes into the retry intent, so tapping restarts onStartCommand with
        // it and repeats the whole download.
        bundle.putSerializable("updateInfo", updateInfo);
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtras(bundle);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.string_download_fail));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private void showInstallDialog(final File apkFile) {
        // If no activity is on the stack, no dialog appears; the download state has already been
        // cleared and the file stays on disk.
        final Context context = ActivityStack.getInstance().currentActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("下载完成提示");
            builder.setMessage("最新安装包已下载完成,请安装体验尝鲜!");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    installApk(dialogInterface, apkFile, context);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // Shown first, since showing lays the window out anew and would undo the width below.
            dialog.show();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            WindowManager.LayoutParams params = window.getAttributes();
            // 80% of the screen width; for 1080 pixels that gives 864.
            params.width = (int) (metrics.widthPixels * 0.8);
            window.setAttributes(params);
        }
    }

    private void installApk(DialogInterface dialogInterface, File apkFile, Context context) {

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
            uri = FileProvider.getUriForFile(context, "com.tellalix.thermometer.fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI; NEW_TASK is needed because a Service, not an
        // activity, starts it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // After the installer is launched, the app takes itself down in order: BLE, activities,
        // the dialog, this service, and finally the process.
        BleService.stop();

        ActivityStack.getInstance().finishAllActivities();

        dialogInterface.dismiss();
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * 执行下载
     */
    private void executeDownload(String url, Handler handler) {
        // 下载线程
        Runnable downRunnable = new Runnable() {
            @Override
            public void run() {
                // Obtained before the try so the success and failure paths can both send it.
                Message message = Message.obtain();
                try {
                    // 下载安装包
                    long downloadedBytes = downloadFile(url,
                            apkFile.getPath(), handler);

                    // Only a non-empty download is reported as success; a zero-byte result sends
                    // no message at all.
                    if (downloadedBytes > 0) {
                        // 安装文件
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message.what = 0;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };

        // 执行线程
        executor.execute(downRunnable);
    }

    /**
     * 销毁时 shutdown 线程池
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks from being accepted but does not interrupt a download already
        // in progress.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

}
