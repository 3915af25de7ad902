/*
 * Checks the nominee list on a promotion bill before it proceeds. Each entry row must give a
 * nomination reason when the nominator's advice differs from the system's. A row that passes must
 * also have a grade or level, depending on the assess plan's basedon, that the nominated job's
 * rank standard contains. Rank standards are loaded once per bill for all distinct nominated jobs.
 * Missing grades are collected per job across rows and reported as one combined fatal error per
 * bill.
 */
package kd.tdc.tjga.opplugin.validator.promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 提拔名单必填校验
 */
public class PromotionMustinputValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject promotionDy = entity.getDataEntity();
            String basedOn = promotionDy.getString("assessplan.basedon");
            // Any basedon other than the LEVEL code, including an empty one, counts as
            // grade-based. Grade-based uses the supjobgrade and jobgrade fields, and LEVEL uses
            // supjoblevel and joblevel.
            boolean isBasedOnGrade = !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
            DynamicObjectCollection entryEntity = promotionDy.getDynamicObjectCollection("entryentity");

            //根据提名岗位加载对应的职级标准
            List<Long> supJobIds = entryEntity.stream().filter(entry->entry.getLong("supjob.id") != 0).map(entry->entry.getLong("supjob.id")).distinct().collect(Collectors.toList());
            Map<Long, DynamicObject> jobToRankStandardMap = IRankStandardDomainService.getInstance().queryRankStandardByJobIds("", supJobIds);
            // For a repeated job id the merge keeps the later row's job object. The map only
            // supplies job names for the message.
            Map<Long,DynamicObject> jobIdToJobDyMap = entryEntity.stream().filter(entry->entry.getLong("supjob.id") != 0).collect(Collectors.toMap(entry -> entry.getLong("supjob.id"), entry -> entry.getDynamicObject("supjob"), (k1,k2)->k2));
            //存储提名岗位不存在的职级
            Map<Long,Set<String>> jobToNoExistGradeMap = new HashMap<>();

            for(int index = 0; index < entryEntity.size();index ++) {
                DynamicObject entryRow = entryEntity.get(index);
                int seq = entryRow.getInt("seq");
                List<String> emptyFields = getEmptyFields(entryRow);
                // A row missing a required field is reported with its seq and skips the
                // rank-standard check.
                if(!CollectionUtils.isEmpty(emptyFields)) {
                    addFatalErrorMessage(entity, String.format(ResManager.loadKDString("请填写名单第%1$s行：“%2$s”。","PromotionMustinputValidator_4","tdc-tjga-opplugin") , seq, String.join("、", emptyFields)));
                } else {
                    validateIsExistRankStand(entryRow,jobToRankStandardMap, jobToNoExistGradeMap,isBasedOnGrade);
                }
            }
            if(jobToNoExistGradeMap.size()>0) {
                StringBuilder stringBuilder = new StringBuilder();
                if(isBasedOnGrade) {
                    stringBuilder.append(ResManager.loadKDString("以下职位的职等找不到对应的职级标准，请联系HR处理：","PromotionMustinputValidator_5","tdc-tjga-opplugin"));
                } else {
                    stringBuilder.append(ResManager.loadKDString("以下职位的职级找不到对应的职级标准，请联系HR处理：","PromotionMustinputValidator_8","tdc-tjga-opplugin"));
                }
                stringBuilder.append(System.lineSeparator());
                for (Map.Entry<Long, Set<String>> entry : jobToNoExistGradeMap.entrySet()) {
                    Long key = entry.getKey();
                    Set<String> value = entry.getValue();
                    // Rows without a job are recorded under key 0, which this map never holds.
                    // Such a row with a grade name therefore shows an empty job name.
                    DynamicObject supJobDy = jobIdToJobDyMap.get(key);
                    String noExistGradeTip;
                    if(isBasedOnGrade) {
                        noExistGradeTip = String.format(ResManager.loadKDString("职位“%1$s”的职等“%2$s”。","PromotionMustinputValidator_7","tdc-tjga-opplugin")
                                , supJobDy == null ? "" : supJobDy.getString("name")
                                , String.join("、",value));
                    } else {
                        noExistGradeTip = String.format(ResManager.loadKDString("职位“%1$s”的职级“%2$s”。","PromotionMustinputValidator_9","tdc-tjga-opplugin")
                                , supJobDy == null ? "" : supJobDy.getString("name")
                                , String.join("、",value));
                    }
                    stringBuilder.append(noExistGradeTip);
                }
                addFatalErrorMessage(entity,stringBuilder.toString());
            }
        }
    }

    public List<String> getEmptyFields(DynamicObject entryRow) {
        List<String> emptyFields = new ArrayList<>();
        // A reason is required only when the system advice is not APPLY_TYPE_OTHER and the
        // nominator's advice differs from it. For example, if the system advises X and the
        // nominator picks Y, supreason must be filled; with Y equal to X nothing is required.
        if(!HRStringUtils.equals(entryRow.getString("sysproadvice"), SysProAdviceEnum.APPLY_TYPE_OTHER.getValue()) &&
                !HRStringUtils.equals(entryRow.getString("supadvice"), entryRow.getString("sysproadvice")) &&
                TjgaObjectUtils.isEmpty(entryRow.get("supreason"))) {
            emptyFields.add(ResManager.loadKDString("提名人建议原因","PromotionMustinputValidator_3","tdc-tjga-opplugin"));
        }
        return emptyFields;
    }

    public void validateIsExistRankStand(DynamicObject entryRow,Map<Long, DynamicObject> jobToRankStandardMap,Map<Long, Set<String>> jobToNoExistGradeMap,boolean isBasedOnGrade) {
        String supField = isBasedOnGrade?"supjobgrade":"supjoblevel";
        String rankRevField = isBasedOnGrade?"jobgrade":"joblevel";

        long supjobId = entryRow.getLong("supjob.id");
        long supjobGradeId = entryRow.getLong(supField + ".id");
        String supJobGradeName = entryRow.getString(supField + ".name");

        DynamicObject rankStandardDy = jobToRankStandardMap.get(supjobId);
        // When a job has no rank standard, the row's grade name is recorded if it has one. An
        // empty name records nothing, and the null check below then returns.
        if(HRObjectUtils.isEmpty(rankStandardDy) && HRStringUtils.isNotEmpty(supJobGradeName)) {
            jobToNoExistGradeMap.computeIfAbsent(supjobId,set->new HashSet<>()).add(supJobGradeName);
            return;
        }
        if (rankStandardDy == null) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = rankStandardDy.getDynamicObjectCollection("rankstdablentry");
        // Holds the grade or level ids the standard allows. A standard with no entries gives an
        // empty list, so every row under it is reported.
        List<Long> supjobGradeList = CollectionUtils.isEmpty(dynamicObjectCollection) ? new ArrayList<>(10) : dynamicObjectCollection.stream().map(rankStdAblDy -> rankStdAblDy.getLong(rankRevField + ".id")).distinct().collect(Collectors.toList());

        if(!supjobGradeList.contains(supjobGradeId)) {
            // Same effect as the computeIfAbsent above: this creates the job's set on first use
            // and adds the name to it.
            Set<String> supjobNoExistGradeSets = jobToNoExistGradeMap.get(supjobId);
            if(Objects.isNull(supjobNoExistGradeSets)) {
                supjobNoExistGradeSets = new HashSet<>();
            }
            supjobNoExistGradeSets.add(supJobGradeName);
            jobToNoExistGradeMap.put(supjobId, supjobNoExistGradeSets);
        }
    }
}
