/*
 * Stand-in for the host platform: the base of validators. Messages are kept per bill, led by the bill's
 * value at the validate prefix when one is set. A fatal message also marks the validator as refusing
 * the whole operation.
 */
package kd.hr.hbp.opplugin.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public class HRDataBaseValidator {

    protected final ValidateContext validateContext = new ValidateContext();

    private final Map<ExtendedDataEntity, List<String>> messages = new HashMap<>();

    private String operateKey;

    private OperateOption option;

    private ExtendedDataEntity[] dataEntities;

    private boolean fatal;

    public void initialize(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public void validate() {
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        String prefix = validateContext.validatePrefix;
        String lead = prefix == null ? "" : dataEntity.getDataEntity().getString(prefix) + "：";
        messages.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(lead + message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
        fatal = true;
    }

    public boolean hasFatalError() {
        return fatal;
    }

    public List<String> getMessages(ExtendedDataEntity dataEntity) {
        return messages.getOrDefault(dataEntity, new ArrayList<>());
    }

    public static class ValidateContext {

        private String validatePrefix;

        public void setValidatePrefix(String validatePrefix) {
            this.validatePrefix = validatePrefix;
        }
    }
}
