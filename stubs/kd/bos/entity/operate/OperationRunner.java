/* Stand-in for the host platform's operation service. It plays the host: creates the plug-ins
 * registered on the form's operation, calls their events in the host's order, runs the validators
 * (Last after the others), drops bills with error or fatal messages, stops on a cancelled operation
 * and saves the remaining bills to the store. */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.MemoryStore;

public final class OperationRunner {

    private OperationRunner() {
    }

    public static OperationResult run(String entity, String opKey, List<DynamicObject> bills, OperateOption option) {
        MainEntityType type = MainEntityType.get(entity);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : type.getOperationPlugins(opKey)) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                plugin.prepare(type, option);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(className, e);
            }
        }
        // the host allocates the ids of new bills and entry rows before the operation
        bills.forEach(MemoryStore::assignIds);
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugins.forEach(plugin -> plugin.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));

        ExtendedDataEntity[] entities = bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        ValidateContext context = new ValidateContext();
        List<AbstractValidator> validators = validatorArgs.getValidators().stream()
                .sorted(Comparator.comparing(validator -> validator.getValidatePriority() == ValidatePriority.Last))
                .collect(Collectors.toList());
        for (AbstractValidator validator : validators) {
            validator.prepare(entities, entity, opKey, type.getOperationName(opKey), option, context);
            validator.initialize();
            validator.validate();
        }
        OperationResult result = new OperationResult();
        result.dataEntities.addAll(bills);
        for (ValidateResult validateResult : context.getValidateResults().getValidateErrors()) {
            result.messages.addAll(validateResult.getAllErrorInfo());
            result.feedbackIds.addAll(validateResult.getFeedbackIds());
        }
        Set<ExtendedDataEntity> failed = result.messages.stream().filter(ValidationErrorInfo::isError)
                .map(ValidationErrorInfo::getDataEntity).collect(Collectors.toSet());
        DynamicObject[] passed = bills.stream()
                .filter(bill -> failed.stream().noneMatch(item -> item.getDataEntity() == bill))
                .toArray(DynamicObject[]::new);
        if (passed.length == 0) {
            return result;
        }
        plugins.forEach(plugin -> plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, passed)));
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(opKey, passed);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beginOperationTransaction(beginArgs);
            if (beginArgs.isCancelOperation()) {
                result.cancelled = true;
                return result;
            }
        }
        for (DynamicObject bill : passed) {
            MemoryStore.save(bill);
        }
        plugins.forEach(plugin -> plugin.endOperationTransaction(new EndOperationTransactionArgs(opKey, passed)));
        result.successBills.addAll(List.of(passed));
        return result;
    }
}
