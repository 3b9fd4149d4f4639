/*
 * Constant holder of the batch trip-info dialog (wtam_batchbusiinfo), implemented by its validator.
 */
package kd.wtc.wtam.common.constants.batch;

/**
 * 批量出差信息常量
 */
public interface BatchBusiInfoConstants {
}
