/* Stand-in for the attendance base application's output of collected check errors onto the bills
 * of a validator. */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;

public class BillValidateOutputInfoService {

    private final AbstractValidator validator;
    private final BiConsumer<ExtendedDataEntity, String> errorAdder;
    private final BillValidationResult result;

    public BillValidateOutputInfoService(AbstractValidator validator, BiConsumer<ExtendedDataEntity, String> promptAdder,
                                         BiConsumer<ExtendedDataEntity, String> errorAdder, BillTypeEnum billType,
                                         BillValidationResult result) {
        this.validator = validator;
        this.errorAdder = errorAdder;
        this.result = result;
    }

    public static void collectBillValidationResult(BillValidationResult result, BillResponse response) {
        response.getErrors().forEach(result::addErrors);
    }

    public static List<ExtendedDataEntity> getValidateSuccessData(ExtendedDataEntity[] dataEntities, List<ExtendedDataEntity> falseDataEntities) {
        return Arrays.stream(dataEntities).filter(entity -> !falseDataEntities.contains(entity)).collect(Collectors.toList());
    }

    /** Adds each collected error as an error on its bill. */
    public void addErrorMessage() {
        for (ExtendedDataEntity dataEntity : validator.getDataEntities()) {
            List<String> errors = result.getBillErrors().get(dataEntity.getDataEntity().getLong("id"));
            if (errors != null) {
                errors.forEach(error -> errorAdder.accept(dataEntity, error));
            }
        }
    }
}
