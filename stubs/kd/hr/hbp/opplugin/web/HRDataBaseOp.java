/* Stand-in for the host platform's HR data operation plug-in base, with the host's empty base
 * behaviour. */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
