/*
 * Stand-in for the host platform: its operation service. It runs one operation key over a plug-in, its bills
 * and one option: prepare properties, add validators, each validator on the bills still in
 * (bills with a message drop out; the operation stops when none are left, or after a validator
 * that recorded a fatal message), before the transaction (stops when cancelled), begin the
 * transaction, after the transaction. A stop means it does not go through.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, HRDataBaseOp plugin, DynamicObject[] bills,
            OperateOption option) {
        plugin.setOption(option);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorsArgs);
        List<String> messages = new ArrayList<>();
        List<DynamicObject> remaining = new ArrayList<>(Arrays.asList(bills));
        for (HRDataBaseValidator validator : validatorsArgs.getValidators()) {
            ExtendedDataEntity[] entities = remaining.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            validator.initialize(operationKey, option, entities);
            validator.validate();
            for (ExtendedDataEntity entity : entities) {
                List<String> billMessages = validator.getMessages(entity);
                messages.addAll(billMessages);
                if (!billMessages.isEmpty()) {
                    remaining.remove(entity.getDataEntity());
                }
            }
            if (remaining.isEmpty() || validator.hasFatalError()) {
                return new OperationResult(false, messages);
            }
        }
        DynamicObject[] dataEntities = remaining.toArray(new DynamicObject[0]);
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, dataEntities);
        plugin.beforeExecuteOperationTransaction(beforeArgs);
        if (beforeArgs.isCancel()) {
            return new OperationResult(false, messages);
        }
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
        return new OperationResult(true, messages);
    }

    public static class OperationResult {

        private final boolean success;

        private final List<String> messages;

        OperationResult(boolean success, List<String> messages) {
            this.success = success;
            this.messages = messages;
        }

        public boolean isSuccess() {
            return success;
        }

        public List<String> getMessages() {
            return messages;
        }
    }
}
