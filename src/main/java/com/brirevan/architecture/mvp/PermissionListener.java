package com.brirevan.architecture.mvp;

import java.util.List;

/**
 * 应用运行时权限回调接口。
 */
public interface PermissionListener {

    /**
     * 权限申请成功回调。
     */
    void onGranted();

    /**
     * 部分权限授权失败
     * @param permissionsGranted 授权通过的权限
     * @param permissionsRejected 授权失败的权限
     */
    void onPartPermissionDenied(List<String> permissionsGranted, List<String> permissionsRejected);

}
