/*
 * Gets a single location fix from the AMap SDK and hands it to the caller's
 * IMDMapLocationListener. getCurrentLocation first asks for coarse and fine location permission.
 * Once the permission callback reports a grant, it builds a client, sets up a one-shot
 * high-accuracy request with address lookup and the given network timeout, and starts it. The SDK
 * callback forwards the result, logs whether it succeeded, then stops and destroys the client. If
 * the client cannot be built, the caller receives null; if permission is denied, the caller gets
 * no callback, only a toast.
 */
package com.calrelor.im.droid.presentation.helper;

import android.Manifest;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.List;

public class LocationHelper {
    private final static String TAG = "LocationHelper";

    /**
     * 获取当前位置
     * @param locationListener
     * @param context
     */
    public static void getCurrentLocation(IMDMapLocationListener locationListener, Context context, int timeOutInSecond) {
        LogUtil.i(TAG, "getCurrentLocation::start=============");

        String permission1 = Manifest.permission.ACCESS_COARSE_LOCATION;
        String permission2 = Manifest.permission.ACCESS_FINE_LOCATION;
        XXPermissions.with(context)
                .permission(permission1, permission2)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant only shows a toast; the location request still goes
                        // ahead with whatever was granted.
                        if (!all) {
                            LogUtil.i(TAG, "onGranted::permission_not_enough");
                            AndroidKit.toast(AndroidKit.getString(R.string.permission_not_enough));
                        }
                        AMapLocationClient mLocationClient = null;
                        try {
                            // Any exception from building the client is caught and logged, and the
                            // null check below then handles it.
                            mLocationClient = new AMapLocationClient(context);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "location Error, aMapLocation init: null" + ", Exception:" + e.toString());
                        }
                        if (mLocationClient == null) {
                            LogUtil.e(TAG, "mLocationClient == null");
                            // Passing null tells the caller the client could not be created; no
                            // location request is started.
                            locationListener.onLocationChanged(null);
                            return;
                        }
                        // A copy of the client is kept in a final variable so the anonymous
                        // listener below can capture it.
                        AMapLocationClient finalMLocationClient = mLocationClient;
                        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {
                                LogUtil.i(TAG, "onLocationChanged::start");
                                // The result is forwarded before it is checked, so the caller may
                                // receive null or a failed result and must check getErrorCode
                                // itself.
                                locationListener.onLocationChanged(aMapLocation);
                                if (null != aMapLocation) {
                                    if (aMapLocation.getErrorCode() == 0) {
                                        LogUtil.i(TAG, "location success, " + "AMapLocation:" + aMapLocation.toStr());
                                    } else {
                                        LogUtil.e(TAG, "location Error, " + "ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                                    }
                                } else {
                                    LogUtil.e(TAG, "location Error, aMapLocation: null");
                                }
                                // The client is stopped and destroyed inside its own callback, so
                                // it is never reused after the first result.
                                finalMLocationClient.stopLocation();
                                finalMLocationClient.onDestroy();
                            }
                        };
                        //设置定位回调监听
                        mLocationClient.setLocationListener(mAMapLocationListener);
                        //声明AMapLocationClientOption对象
                        AMapLocationClientOption mLocationOption = null;
                        //初始化定位参数
                        mLocationOption = new AMapLocationClientOption();
                        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        //获取一次定位结果
                        mLocationOption.setOnceLocation(true);
                        //获取最近精度最高的一次定位结果
                        mLocationOption.setOnceLocationLatest(true);
                        //设置返回地址信息
                        mLocationOption.setNeedAddress(true);
                        //允许模拟位置
                        mLocationOption.setMockEnable(true);
                        // Seconds are converted to milliseconds using long arithmetic, so large
                        // values do not overflow int; for example, 30 becomes 30000.
                        mLocationOption.setHttpTimeOut(timeOutInSecond * 1000L);
                        // With the cache off, each call asks for a fresh fix instead of returning
                        // a stored one.
                        mLocationOption.setLocationCacheEnable(false);
                        //给定位客户端对象设置定位参数
                        mLocationClient.setLocationOption(mLocationOption);
                        //启动定位
                        mLocationClient.startLocation();
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // On denial the caller's listener is never called, so a caller waiting for
                        // a result gets none.
                        AndroidKit.toast(AndroidKit.getString(R.string.request_permission_fail));
                    }
                });
    }

    public interface IMDMapLocationListener {
        public void onLocationChanged(AMapLocation amapLocation);
    }
}
