/* Stand-in for the attendance base application's batch bill service. */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;

public class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** Feeds the ids back to the form through the validate result. */
    public void addFeedbackCusOpData(ValidateResult validateResult, Set<Long> ids) {
        validateResult.getFeedbackIds().addAll(ids);
    }

    /** The bills without an error or fatal message in the given results. */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities, List<ValidateResult> results) {
        Set<ExtendedDataEntity> failed = results.stream().flatMap(result -> result.getAllErrorInfo().stream())
                .filter(ValidationErrorInfo::isError).map(ValidationErrorInfo::getDataEntity).collect(Collectors.toSet());
        return Arrays.stream(dataEntities).filter(entity -> !failed.contains(entity)).collect(Collectors.toList());
    }
}
