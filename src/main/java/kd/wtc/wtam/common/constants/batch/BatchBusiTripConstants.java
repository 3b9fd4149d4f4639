/*
 * Constant holder of the batch business trip bill (wtam_batchbusitrip), implemented by its
 * validators.
 */
package kd.wtc.wtam.common.constants.batch;

/**
 * 批量出差申请单常量
 */
public interface BatchBusiTripConstants {
}
