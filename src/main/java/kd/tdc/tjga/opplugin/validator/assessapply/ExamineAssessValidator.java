/*
 * On submit, checks each assessment bill twice: the current user must still be its secuser, and
 * the evaluation data sent in the option variable "fieldsResultMaps" must be complete. That JSON
 * map carries the evaluation way, the review form id, one result map per capability item and the
 * overall assessResult. Per-item checks run only for the general evaluation-item way, and the
 * review form's reviewtype picks which value each item must have. Missing answers add ordinary
 * errors, while a handler mismatch or an out-of-range score adds fatal errors.
 */
package kd.tdc.tjga.opplugin.validator.assessapply;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;
import kd.tdc.tjga.common.enums.JudgeEvalWayEnum;

/**
 * @description: 校验逻辑
 */
public class ExamineAssessValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // Set once before the loop, so it applies to every message added for every entity in this
        // run.
        this.validateContext.setValidatePrefix("assessapply.billno");
        String operateKey = getOperateKey();
        if (HRStringUtils.equals(operateKey, "submit")) {
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                //校验处理人
                validateHandler(dataEntity);
                //校验其他必填项
                validateMulFields(dataEntity);
            }
        }
    }

    /**
     * 校验处理人
     *
     * @param dataEntity
     */
    private void validateHandler(ExtendedDataEntity dataEntity) {
        Object billPkId =dataEntity.getBillPkId();
        DynamicObject examineAssessDb = ExamineAssessRepository.queryOneExamineAssess("secuser",new QFilter[]{new QFilter("id", "=", billPkId)});
        // A missing bill or empty secuser becomes 0, which fails the comparison for any non-zero
        // current user id.
        Long secUserId = Optional.ofNullable(examineAssessDb).map(dy->dy.getDynamicObject("secuser")).map(dy->dy.getLong("id")).orElse(0L);
        long currUserId = RequestContext.get().getCurrUserId();
        if(currUserId != secUserId) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("您已不是当前单据的处理人，无法操作该单据。", "ExamineAssessValidator_4", "tdc-tjga-opplugin"));
        }
    }

    private void validateMulFields(ExtendedDataEntity dataEntity) {
        // With no option value the whole field check returns early, and that includes the
        // assessResult check at the end.
        String fieldsResultMaps = getOption().getVariableValue("fieldsResultMaps", null);
        if(HRStringUtils.isEmpty(fieldsResultMaps)) {
            return;
        }
        Map<String,Object> optionParamsMaps = (Map<String, Object>) SerializationUtils.fromJsonString(fieldsResultMaps, Map.class);
        String judgeEvalWay = (String) optionParamsMaps.get("judgeevalway");
        if(HRStringUtils.equals(judgeEvalWay, JudgeEvalWayEnum.EVALUATION_ITEM_GENERAL.getValue())) {
            // The key is the literal "reviewformv.id", and the cast needs the deserialized value
            // to be a Long.
            Long reviewformId = (Long) optionParamsMaps.get("reviewformv.id");
            DynamicObject reviewformDy = IReviewFormDomainService.getInstance().queryReviewFormById("", reviewformId);
            List<Map<String, Object>> capItemViewResultMapLists = (List<Map<String, Object>>) optionParamsMaps.get("capItemViewResultMapLists");
            // One reviewtype, read from the form, decides the check for every item in the list.
            String reviewType = reviewformDy.getString("reviewtype");
            for (Map<String, Object> capItemViewResultMap : capItemViewResultMapLists) {
                String resultTip;
                // The rank-qualified tip is used only when caprankName is non-null and not blank
                // after trimming. For example, item "A" with rank "B" is named as "A>B", while a
                // blank rank names just "A".
                if(!StringUtils.isEmpty(capItemViewResultMap.get("caprankName")) &&
                        !StringUtils.isEmpty(String.valueOf(capItemViewResultMap.get("caprankName")).trim())) {
                    resultTip = String.format(ResManager.loadKDString("请对“%1$s>%2$s”进行评价。", "ExamineAssessValidator_3", "tdc-tjga-opplugin"), capItemViewResultMap.get("capItemName"), capItemViewResultMap.get("caprankName"));
                } else {
                    resultTip = String.format(ResManager.loadKDString("请对“%1$s”进行评价。", "ExamineAssessValidator_0", "tdc-tjga-opplugin"), capItemViewResultMap.get("capItemName"));
                }
                // "10" needs a non-empty option, "20" needs a score, "30" and "40" need a non-zero
                // ranknum, and any other type is not checked.
                switch (reviewType) {
                    case "10":
                        // 单选组
                        String radioGroupValue = (String) capItemViewResultMap.get("option");
                        if (HRStringUtils.isEmpty(radioGroupValue)) {
                            addErrorMessage(dataEntity, resultTip);
                        }
                        break;
                    case "20":
                        // 分值
                        BigDecimal low = reviewformDy.getBigDecimal("rangelow");
                        BigDecimal high = reviewformDy.getBigDecimal("rangehigh");
                        if (Objects.isNull(capItemViewResultMap.get("score"))) {
                            addErrorMessage(dataEntity, resultTip);
                            break;
                        }
                        // The score goes through its text form, so numeric or string JSON values
                        // both parse. Both bounds are inclusive: with a range of 0 to 100, 100
                        // passes and 100.5 fails.
                        BigDecimal score = new BigDecimal(capItemViewResultMap.get("score") + "");
                        if (score.compareTo(low) < 0 || score.compareTo(high) > 0) {
                            String outOfRangeTip = ResManager.loadKDString("%1$s-%2$s的分值不可超过分值区间。", "ExamineAssessValidator_2", "tdc-tjga-opplugin");
                            // Locale.ROOT keeps the formatting independent of the server locale.
                            // The message names the item and rank rather than the bounds.
                            String errorInfo = String.format(Locale.ROOT, outOfRangeTip, capItemViewResultMap.get("capItemName"), capItemViewResultMap.get("caprankName"));
                            addFatalErrorMessage(dataEntity, errorInfo);
                        }
                        break;
                    case "30":
                    case "40":
                        // 星级
                        Integer starNum = Objects.isNull(capItemViewResultMap.get("ranknum")) ? null : Integer.valueOf(capItemViewResultMap.get("ranknum").toString());
                        if (Objects.isNull(starNum) || starNum == 0) {
                            addErrorMessage(dataEntity, resultTip);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Required whatever the evaluation way is, so it is checked even when the item loop is
        // skipped.
        String assessResult = (String) optionParamsMaps.get("assessResult");
        if(HRStringUtils.isEmpty(assessResult)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“评议结果”。", "ExamineAssessValidator_1", "tdc-tjga-opplugin"));
        }
    }
}
