/*
 * Receives the code from a config update attempt, on the caller's thread or on the executor's.
 */
package com.ads.control.adController;

public interface ControllerListener {

    void onUpdateSuccess(ControllerCodes code);//更新成功时触发

    void onUpdateFailed(ControllerCodes code);//更新失败时触发

}
