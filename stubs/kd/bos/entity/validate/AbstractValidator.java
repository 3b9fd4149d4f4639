/* Stand-in for the host platform's validator base: the operation's bills, keys, option, shared
 * context and this validator's own result, and the message adders. */
package kd.bos.entity.validate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String entityKey;
    private String operateKey;
    private String operationName;
    private OperateOption option;
    private ValidateContext validateContext;
    private final ValidateResult validateResult = new ValidateResult();
    private ValidatePriority validatePriority = ValidatePriority.Default;

    /** Called by the operation runner before initialize and validate. */
    public void prepare(ExtendedDataEntity[] dataEntities, String entityKey, String operateKey, String operationName,
                        OperateOption option, ValidateContext validateContext) {
        this.dataEntities = dataEntities;
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        this.validateContext = validateContext;
        validateContext.getValidateResults().getValidateErrors().add(validateResult);
    }

    public void initialize() {
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    /** The bills with an error or fatal message in any result so far. */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        return validateContext.getValidateResults().getValidateErrors().stream()
                .flatMap(result -> result.getAllErrorInfo().stream())
                .filter(ValidationErrorInfo::isError)
                .map(ValidationErrorInfo::getDataEntity)
                .distinct()
                .collect(Collectors.toList());
    }

    private void addMessage(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        validateResult.getAllErrorInfo().add(new ValidationErrorInfo(dataEntity, level, message));
    }

    public void addPromptInfo(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Info, message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Warning, message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Error, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.FatalError, message);
    }
}
