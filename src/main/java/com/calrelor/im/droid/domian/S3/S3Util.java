/*
 * Wraps Amazon S3 transfers for the configuration held in configParams. getS3Client builds one
 * client from that config's region, endpoint and session keys, and getTransferUtility wraps that
 * client, so setConfigParams must run before either is first called. cancel, pause and resume act
 * on every transfer of the one direction chosen by the config's upload flag. The other helpers
 * copy content URIs or files to local storage and turn a TransferObserver into display values.
 */
package com.calrelor.im.droid.domian.S3;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class S3Util {
    private static final String TAG = S3Util.class.getSimpleName();
    private OssConfig configParams;
    /**
     * Built once by getTransferUtility and then reused; cancel, pause and resume do nothing while
     * it is still null.
     */
    private TransferUtility sTransferUtility;
    private AWSCredentialsProvider sMobileClient;
    private AmazonS3Client sS3Client;

    public OssConfig getConfigParams() {
        return configParams;
    }

    public void setConfigParams(OssConfig config) {
        this.configParams = config;
    }

    /**
     * A flag of "1" selects uploads and any other value selects downloads, so cancel, pause and
     * resume reach only one direction per call.
     */
    private TransferType type() {
        return configParams.getUpload().equals("1")?TransferType.UPLOAD:TransferType.DOWNLOAD;
    }

    public void cancel() {
        if (null != this.sTransferUtility && null != configParams)
            this.sTransferUtility.cancelAllWithType(type());
    }

    public void pause() {
        if (null != this.sTransferUtility && null != configParams)
            this.sTransferUtility.pauseAllWithType(type());
    }
    public void resume(){
        if (null != this.sTransferUtility && null != configParams)
            this.sTransferUtility.resumeAllWithType(type());
    }
    /**
     * Gets an instance of the TransferUtility which is constructed using the
     * given Context.
     *
     * @param context
     * @return a TransferUtility instance
     */
    public TransferUtility getTransferUtility(Context context) {
        // Built only on the first call, so the Context passed on later calls is ignored, and the
        // wrapped client is fixed to the config present at that moment.
        if (this.sTransferUtility == null) {
            this.sTransferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(getS3Client())
                    .build();
        }

        return this.sTransferUtility;
    }

    /**
     * Gets the AWSMobileClient credential provider, initializing it with the
     * given Context and waiting for the initialization to finish.
     *
     * @param context An Context instance.
     * @return A default credential provider.
     */
    private AWSCredentialsProvider getCredProvider(Context context) {
        // Blocks the calling thread until AWSMobileClient reports back; onResult and onError both
        // release the latch, so the wait also ends on failure.
        if (this.sMobileClient == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    latch.countDown();
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.e(TAG, "onError: ", ex);
                    latch.countDown();
                }
            });
            try {
                latch.await();
                // Reached only after the latch opens; if await is interrupted, this line is
                // skipped, null is returned and the next call starts initialization again.
                this.sMobileClient = AWSMobileClient.getInstance();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.sMobileClient;
    }

    public AmazonS3Client getS3Client() {
        if (sS3Client == null) {
            // The region is read once, when the client is first built, so later config changes do
            // not move it; Regions.fromName throws for a name it does not know.
            final Region region = Region.getRegion(Regions.fromName(configParams.getRegion()));
            // The getters read configParams whenever they are called, so keys and token follow the
            // config set at that time, unlike region and endpoint.
            this.sS3Client = new AmazonS3Client(new AWSSessionCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return configParams.getOssAccessKeyId();
                }

                @Override
                public String getAWSSecretKey() {
                    return configParams.getOssAccessKeySecret();
                }

                @Override
                public String getSessionToken() {
                    return configParams.getSecurityToken();
                }
            }, region, new ClientConfiguration());
            // Replaces the regional endpoint with the configured host; path-style access puts the
            // bucket name in the URL path instead of the host name.
            this.sS3Client.setEndpoint(configParams.getOssEndPoint());
            S3ClientOptions options = S3ClientOptions.builder()
                    .setPathStyleAccess(true)
                    .build();
            sS3Client.setS3ClientOptions(options);
        }
        return sS3Client;
    }

    /**
     * Converts number of bytes into proper scale.
     *
     * @param bytes number of bytes to be converted.
     * @return A string that represents the bytes in a proper scale.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[]{
                "KB", "MB", "GB", "TB"
        };
        double speedNum = bytes;
        // Divides by 1024 before each test, so bytes are never shown and the first unit below 512
        // wins: 1,048,576 bytes gives 1024 KB, then 1.00 MB; 300 bytes gives 0.29 KB; from 512 TB
        // up, the empty string is returned.
        for (int i = 0; i < quantifiers.length; i++) {
            speedNum /= 1024;
            if (speedNum < 512) {
                return String.format(Locale.US, "%.2f", speedNum) + " " + quantifiers[i];
            }
        }
        return "";
    }

    /**
     * Copies the stream into a new file with a random UUID name in the app-private SampleImagesDir
     * directory; the output is closed before the input, and both are closed even if copying
     * throws.
     */
    public File copyContentUriToFile(Context context, Uri contentUri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
        try {
            File directory = context.getDir("SampleImagesDir", Context.MODE_PRIVATE);
            File file = new File(directory, UUID.randomUUID().toString());
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] b = new byte[2046];
                int count;
                while ((count = inputStream.read(b)) != -1) {
                    fileOutputStream.write(b, 0, count);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return file;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldFile String 原文件路径 如：c:/fqf.txt
     * @param toFile  String 复制后路径 如：f:/fqf.txt
     */
    public static boolean copyFile(String oldFile, String toFile) {
        // Checks that the source exists, is a regular file and is readable, logging and returning
        // false at the first check that fails; any exception during the copy also returns false.
        try {
            int byteread = 0;
            File oldfile = new File(oldFile);
            if (!oldfile.exists()) {
                LogUtil.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldfile.isFile()) {
                LogUtil.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldfile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }
            FileInputStream fis = new FileInputStream(oldFile);
            try {
                // An existing target is truncated and overwritten, and a missing parent directory
                // makes this throw, which is caught below as false.
                FileOutputStream fos = new FileOutputStream(toFile);
                try {
                    byte[] buffer = new byte[1024];
                    while ((byteread = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteread);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        // Computes in double, so the long product cannot overflow: 512 of 2048 bytes gives 25,
        // stored as 25 and "25%"; with zero bytes total and zero transferred, NaN casts to 0.
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", getBytesString(observer.getBytesTransferred()) + "/" + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }
}
