package com.calrelor.im.droid.domian.repository;

/**
 * 此接口员标记数据控制类，使用被此接口标记的控制类管理不同的数据源
 */
public interface Repository {
    // 创建时触发
    void onCreate();

    // 销毁时触发
    void onDestroy();
}
