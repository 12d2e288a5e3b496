/*
 * Shows a local PDF in a full-screen viewer that is launched by an intent carrying the file path,
 * a display name, a close-button flag and a countdown in seconds. onCreate binds the views, reads
 * the intent (which also starts loading the PDF), wires the buttons and the countdown, then mounts
 * a React Native fragment into the container. Sharing copies the PDF under a sanitized display
 * name on a background thread and hands that copy to the share helper on the main thread. On
 * resume and on destroy, a file named after the display name beside the PDF is renamed back to the
 * original path, and destroy also stops the countdown timer.
 */
package com.netease.nim.demo.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.calrelor.im.droid.presentation.utilities.ShareUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PDFViewerActivity extends UI implements DefaultHardwareBackBtnHandler {

    public static final String KEY_SHOW_CLOSE_BTN = "showCloseButton";
    public static final String KEY_PERIOD = "period";

    private PDFView pdfView;

    private ImageButton backBtn;

    private ImageButton shareBtn;

    private View navBar;

    private String fileName = "";

    private String path = "";

    private TextView titleText;

    /**
     * Convenience entry that opens the viewer with the share button and no countdown.
     */
    public static void newInstance(Context context, String path, String fileName) {
        newInstance(context, path, fileName, false, 0);
    }

    /**
     * Stores the four values under the same keys parseInent reads back, then starts this activity
     * from the given context.
     */
    public static void newInstance(Context context, String path, String fileName, Boolean showCloseButton,Integer period) {
        Intent newIntent = new Intent();

        newIntent.putExtra("path", path);
        newIntent.putExtra("fileName", fileName);
        newIntent.putExtra(KEY_SHOW_CLOSE_BTN, showCloseButton);
        newIntent.putExtra(KEY_PERIOD, period);
        newIntent.setClass(context, PDFViewerActivity.class);
        context.startActivity(newIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_pdf_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The order matters: parseInent writes into titleText and pdfView, which are found here,
        // and init reads showCloseButton and period, which parseInent sets, so running init
        // earlier would unbox null fields.
        findViews();
        parseInent();
        init();
        openRn();
    }

    private void openRn() {
        // Mounts the React Native root component, with empty launch options, into R.id.container
        // and replaces any fragment already there.
        Bundle launchOptions = IMDReactBridgeEntryPoint.Empty.getBundle();
        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");
        builder.setLaunchOptions(launchOptions);
        IDMReactFragment mainFrag = builder.build();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(),mainFrag, R.id.container, "Cannot invoke method length() on null object");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a sibling path by swapping the file's last name inside path for fileName and
        // moves that file back to path. For example, path "/a/x.pdf" with fileName "Report.pdf"
        // moves "/a/Report.pdf" to "/a/x.pdf". When no such file exists, renameTo just returns
        // false.
        File file = new File(path);
        String newPath = path.replace(file.getName(),fileName);
        File news = new File(newPath);
        news.renameTo(file);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private TextView periodText;

    private void init() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it stays up until the background copy reports
                // back.
                final ProgressDialog dialog = new ProgressDialog(PDFViewerActivity.this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
                // Each click gets a fresh single-thread executor for one copy. Calling shutdown
                // right after execute still lets that task finish and then releases the thread.
                final ExecutorService executorService = Executors.newSingleThreadExecutor();
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Stays null on any failure, and the main-thread callback turns
                                // null into a failure toast.
                                String uploadPdfFilePath = null;

                                try {
                                    File originalFile = new File(path);
                                    String cleanFileName = cleanFileName(fileName);

                                    // 构建新的文件路径
                                    String originalFileName = originalFile.getName();
                                    // Only the last segment is swapped; the directory stays. For
                                    // example, "/a/x.pdf" with name "x.pdf" and clean name
                                    // "R_1.pdf" gives "/a/R_1.pdf".
                                    String newFilePath = new File(originalFile.getParentFile(), cleanFileName).getPath();
                                    File newFile = new File(newFilePath);

                                    // 如果目标文件已存在，先删除
                                    if (newFile.exists()) {
                                        // Clears a leftover copy from an earlier share before
                                        // writing the new one.
                                        newFile.delete();
                                    }

                                    // 复制文件
                                    if (copyFile(originalFile, newFile)) {
                                        uploadPdfFilePath = newFilePath;
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("ShareFile", "处理文件失败: " + e.getMessage());
                                }

                                final String finalUploadPdfFilePath = uploadPdfFilePath;
                                // UI work goes back to the main looper. The dialog is dismissed
                                // only if it is still showing, then the copied path is shared or a
                                // failure toast is shown.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        if (finalUploadPdfFilePath != null) {
                                            ShareUtil.sharePDF(PDFViewerActivity.this, finalUploadPdfFilePath);
                                        } else {
                                            AndroidKit.toast("分享失败");
                                        }
                                    }
                                });
                            }
                        });
                        executorService.shutdown();
                    }
                }, 100);
            }
        });

        Drawable shareDrawable = getDrawable(R.drawable.nav_share);
        shareBtn.setImageDrawable(shareDrawable);

        // With the close flag, the same button loses its share icon and listener and instead
        // leaves the mini app for the home screen.
        if (showCloseButton) {
            shareBtn.setImageDrawable(getDrawable(R.drawable.nav_mini_app_close));
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PDFViewerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IMDHelper.backHomeFromMiniApp(PDFViewerActivity.this);
                        }
                    });
                }
            });
        }
        // The countdown text stays hidden unless a positive period was passed. The timer null
        // check keeps a second call of init from starting another timer.
        periodText.setVisibility(View.INVISIBLE);
        if (period > 0 && timer == null) {
            periodText.setVisibility(View.VISIBLE);
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 在此处前往主线程更新UI
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // At zero the final text is shown and the timer is cancelled, so later
                            // ticks stop.
                            if (period == 0){
                                periodText.setText("已完成！");
                                timer.cancel();
                            }else {
                                period--;
                                // Example: with period 125, the first tick (which runs at once)
                                // lowers it to 124, giving m = 124 / 60 = 2, shown as "02", and s
                                // = 124 % 60 = 4, shown as "04", so the text reads "02:04".
                                String m = period / 60 > 9 ? String.valueOf(period / 60) :  "0" + period / 60;
                                String s = period % 60 > 9 ? String.valueOf(period % 60) : "0" + period % 60;
                                periodText.setText("加油！剩余完成时间 " + m + ":" + s);
                            }
                        }
                    });
                }
            };

            // The timer starts with no delay and then ticks every 1000 ms.
            timer.schedule(timerTask, 0, 1000); // 延迟0秒后开始执行，每隔1秒执行一次
        }
    }

    private Timer timer;

    /**
     * Replaces each of the nine characters listed below with an underscore. For example, "Q1:
     * a/b?.pdf" becomes "Q1_ a_b_.pdf".
     */
    private String cleanFileName(String fileName) {
        String[] illegalChars = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|"};
        String cleanName = fileName;
        for (String illegalChar : illegalChars) {
            cleanName = cleanName.replace(illegalChar, "_");
        }
        return cleanName;
    }

    /**
     * Copies the file in 1024-byte chunks until read signals the end. It returns true after a full
     * copy and false when opening, reading or writing throws an IOException. Try-with-resources
     * closes both streams in either case. An empty source gives an empty destination and true.
     */
    private boolean copyFile(File source, File dest) {
        try (FileInputStream fis = new FileInputStream(source);
                FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("CopyFile", "复制文件失败: " + e.getMessage());
            return false;
        }
    }

    private Boolean showCloseButton;

    private Integer period;

    private static final String TAG = "Cannot invoke method length() on null object";

    private void parseInent() {
        // Starts loading the PDF as soon as the extras are read, and any load error is shown as a
        // toast on the UI thread. A missing flag extra defaults to false, and a missing period
        // extra defaults to 0.
        fileName = getIntent().getStringExtra("fileName");
        titleText.setText(fileName);
        path = getIntent().getStringExtra("path");
        pdfView.fromFile(new File(path)).onError(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                PDFViewerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidKit.toast(getString(R.string.load_pdf_error));
                    }
                });
            }
        }).load();
        showCloseButton = getIntent().getBooleanExtra(KEY_SHOW_CLOSE_BTN,false);
        period = getIntent().getIntExtra(KEY_PERIOD,0);
    }

    private void findViews() {
        navBar = findView(R.id.nav);
        pdfView = (PDFView) findView(R.id.pdfView);
        backBtn = (ImageButton) findView(R.id.back);
        shareBtn = (ImageButton) findView(R.id.share);
        // The title id comes from the com.faceunity R class rather than the app's own R.
        titleText = (TextView) findView(com.faceunity.R.id.title);
        periodText = (TextView) findView(R.id.period_text);
    }

    @Override
    protected void onDestroy() {
        // Does the same rename back to the original path as onResume before closing. The timer is
        // cancelled before super.onDestroy so that no more ticks are scheduled.
        File file = new File(path);
        String newPath = path.replace(file.getName(),fileName);
        File news = new File(newPath);
        news.renameTo(file);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // The nav bar is hidden in landscape and shown in portrait, and any other orientation
            // leaves it as it is. Exceptions thrown here are swallowed.
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                navBar.setVisibility(View.GONE);
            }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                navBar.setVisibility(View.VISIBLE);
            }
        }catch (Exception ignore){

        }

    }
}
