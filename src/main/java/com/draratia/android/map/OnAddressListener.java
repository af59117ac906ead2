package com.draratia.android.map;

import com.draratia.android.map.data.AddressInfo;

/** 地址查询的回调, 在主线程 */
public interface OnAddressListener {
    /**
     * @param addressInfo 查到的地址, errCode 不为 0 时为 null
     * @param errCode 0 表示成功
     */
    void addressObtained(AddressInfo addressInfo, int errCode);
}
