/*
 * Blocks the "do_submit" operation for any selected bill whose stored secuser is no longer the
 * current user. For each entity it reloads only the secuser reference by bill id and reduces it to
 * a user id. It adds a fatal error when that id differs from the request's current user id. Other
 * operation keys get only the base validation.
 */
package kd.tdc.tjga.opplugin.validator.assessapply;

import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;

/**
 * @description:评审列表操作-提交
 */
public class ExamDeciderValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        if(HRStringUtils.equals(operateKey, "do_submit")) {
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                Object billPkId = dataEntity.getBillPkId();
                DynamicObject deciderBillDb = DeciderAssessRepository.queryOne("secuser",new QFilter[]{new QFilter("id", "=", billPkId)});
                // A missing bill row or an empty secuser yields 0, so the check below fails unless
                // the current user id is also 0.
                Long secUserId = Optional.ofNullable(deciderBillDb).map(dy->dy.getDynamicObject("secuser")).map(dy->dy.getLong("id")).orElse(0L);
                long currUserId = RequestContext.get().getCurrUserId();
                if(currUserId != secUserId) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("您已不是当前单据的处理人，无法操作该单据。", "ExamDeciderValidator_0", "tdc-tjga-opplugin"));
                }
            }
        }
    }
}
