/* Stand-in for the host platform's HR bill operation plug-in base, with the host's empty base
 * behaviour. */
package kd.hr.hbp.opplugin.web;

public abstract class HRCoreBaseBillOp extends HRDataBaseOp {
}
