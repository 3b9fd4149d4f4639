/*
 * Message texts of the batch business trip bill.
 */
package kd.wtc.wtam.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量出差申请多语言文本
 */
public final class BatchBusiKDStringHelper {

    private BatchBusiKDStringHelper() {
    }

    public static String exception() {
        return ResManager.loadKDString("明细行的出差单构建失败，请刷新后重试。", "BatchBusiKDStringHelper_0", "wtc-wtam-common");
    }
}
