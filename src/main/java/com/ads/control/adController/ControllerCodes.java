/*
 * Outcome codes of a config update; ConfigUpdater returns only UPDATESUCCESS or UPDATEFAILED.
 */
package com.ads.control.adController;

/**
 * 配置更新的结果码
 */
public enum ControllerCodes {
    UPDATESUCCESS, UPDATEFAILED, DIFFTIMEERROR, INITFAILED
}
