/*
 * Applies an adjusted exam arrangement in two phases that share the operation option. Inside the
 * transaction, it rebuilds the apply bill's reviewer entry. It then compares the submitted
 * examiner rows with the stored examine-assess bills by system user id to decide which bills to
 * create, keep or delete, replaces the decider-assess bill when the decider user changes, and
 * saves the arrangement. The comparison results and a flag for changed review time, venue or mode
 * are stored in the option as base64 strings. After the transaction, those values are read back to
 * send template messages, record each message, and retract messages that belong to removed bills.
 */
package kd.tdc.tjga.opplugin.web.examarrange;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.application.common.SendMessageService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.business.domain.repository.MsgMaintainRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.opplugin.validator.exam.schedule.ModifyExamArrangeValidator;

/**
 * 调整已保存考核安排
 */
public class ModifyExamArrangeOp extends HRDataBaseOp {

	/**
	 * Adds ModifyExamArrangeValidator after the validators from the superclass.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ModifyExamArrangeValidator());
	}

	/**
	 * Does all data changes for the "modify_arrange_submit" key; any other operation key only gets
	 * the superclass behaviour.
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		DynamicObject[] dataEntities = e.getDataEntities();
		if ("modify_arrange_submit".equals(operationKey)) {
			// Only the first entity is edited, and decider_entry must have at least one row
			// because get(0) is called on it.
			DynamicObject dataEntity = dataEntities[0];
			long applyId = dataEntity.getLong("assessapply.id");
			DynamicObjectCollection examinerEntry = dataEntity.getDynamicObjectCollection("examiner_entry");
			DynamicObjectCollection deciderEntry = dataEntity.getDynamicObjectCollection("decider_entry");
			DynamicObject deciderRow = deciderEntry.get(0);
			// 更新复核办理单的决定人和考核复核人
			DynamicObject applyBill = ApplyBillRepository.queryApplyBillById("", applyId);
			applyBill.set("resoluteperson", deciderRow.getDynamicObject("decider_person"));
			applyBill.set("resoluteuser", deciderRow.getDynamicObject("decider_user"));
			applyBill.set("resolutemem", deciderRow.getDynamicObject("decider_ctteeper"));
			DynamicObjectCollection reviewEvaluateEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");
			// The reviewer entry is cleared and rebuilt, so it ends up holding exactly the
			// submitted examiner rows. Each row gets WAIT_EXAM status and the same start time, and
			// earlier rows with their status are lost.
			reviewEvaluateEntry.clear();
			// One timestamp serves the new entry rows and the modifier and handler times. Through
			// "modifytime", the after phase also compares it with the review start time.
			Date modifyTime = new Date();
			examinerEntry.forEach(examinerRow -> {
				DynamicObject dyn = reviewEvaluateEntry.addNew();
				dyn.set("starttime", modifyTime);
				dyn.set("personid", examinerRow.getDynamicObject("examiner_person"));
				dyn.set("employeeid", examinerRow.getDynamicObject("examiner_employee"));
				dyn.set("examstatus", ExamStatusEnum.WAIT_EXAM.getValue());
				dyn.set("examsysuser", examinerRow.getDynamicObject("examiner_user"));
				dyn.set("exammem", examinerRow.getDynamicObject("examiner_ctteeper"));
			});
			ApplyBillRepository.saveOne(applyBill);
			// 考核安排，修改考核复核人
			long examScheduleId = dataEntity.getLong("id");
			// Maps examiner user id to its row for the new-bill loop. If two rows share a user,
			// the later row wins because the merge keeps v2.
			Map<Long, DynamicObject> userId2ExaminerRowMap = examinerEntry.stream().collect(Collectors
					.toMap(row -> row.getDynamicObject("examiner_user").getLong("id"), Function.identity(), (v1, v2) -> v2));
			// 查询旧的考核人
			DynamicObject[] examineAssess = ExamineAssessRepository.queryExamineAssess("",
					new QFilter[] { new QFilter("examschedule", "=", examScheduleId) });
			// 旧考核人系统用户id集合
			Set<Long> oldExamUserIds = Arrays.stream(examineAssess).map(assessDyn -> Optional.ofNullable(assessDyn).map(dyn -> dyn.getDynamicObject("secuser")).map(dyn -> dyn.getLong("id")).orElse(0L)).collect(Collectors.toSet());
			// 新增的考核人
			Set<Long> newExamUserIds = Sets.newHashSetWithExpectedSize(examinerEntry.size());
			// 需要调整的考核人
			Set<Long> modifyExamUserIds = Sets.newHashSetWithExpectedSize(examinerEntry.size());
			// 需要删除的考核人
			Set<Long> delExamUserIds = new HashSet<>(oldExamUserIds);
			// Sorts the submitted users against the stored ones. With stored users {1,2,3} and
			// submitted {2,3,4}, users 2 and 3 are removed from the delete set and counted as
			// kept, 4 is new, and the delete set ends as {1}. A stored bill that is null or has no
			// secuser adds 0 to the stored set.
			for (DynamicObject examinerRow : examinerEntry) {
				long examinerUserId = examinerRow.getDynamicObject("examiner_user").getLong("id");
				boolean removed = delExamUserIds.remove(examinerUserId);
				if (removed) {
					modifyExamUserIds.add(examinerUserId);
				} else {
					newExamUserIds.add(examinerUserId);
				}
			}
			// 新增考核复核单，以已有考核复核单为模板复制
			DynamicObject examineAssessCopyBase = examineAssess[0];
			List<DynamicObject> newExamDynList = Lists.newArrayListWithExpectedSize(newExamUserIds.size());
			if (!newExamUserIds.isEmpty()) {
				for (Long newExamUserId : newExamUserIds) {
					DynamicObject examinerRow = userId2ExaminerRowMap.get(newExamUserId);
					// Each new bill is a copy of the first stored bill, so at least one
					// examine-assess bill must exist. Only empresoer, resoer, secuser and
					// cttresoer are overwritten from the examiner row.
					DynamicObject toObj = ExamineAssessRepository.generateEmptyDynamicObject();
					DynamicObjectUtils.copy(examineAssessCopyBase, toObj);
					toObj.set("empresoer", examinerRow.getDynamicObject("examiner_employee"));
					toObj.set("resoer", examinerRow.getDynamicObject("examiner_person"));
					toObj.set("secuser", examinerRow.getDynamicObject("examiner_user"));
					toObj.set("cttresoer", examinerRow.getDynamicObject("examiner_ctteeper"));
					newExamDynList.add(toObj);
				}
				// The new bills are saved in one batch, and only when at least one new user
				// exists.
				ExamineAssessRepository.save(newExamDynList.toArray(new DynamicObject[0]));
			}
			// 删除考核复核单
			Set<Long> delExamBillIdSet = Collections.emptySet();
			if (!delExamUserIds.isEmpty()) {
				// Picks the ids of stored bills whose secuser is in the delete set. These ids are
				// both deleted here and handed to the after phase, which retracts their messages.
				delExamBillIdSet = Arrays.stream(examineAssess)
						.filter(exam -> delExamUserIds.contains(exam.getDynamicObject("secuser").getLong("id")))
						.map(exam -> exam.getLong("id")).collect(Collectors.toSet());
				ExamineAssessRepository.deleteByFilter(new QFilter[] { new QFilter("id", "in", delExamBillIdSet) });
			}
			// 三个集合需要到执行事务后再发送消息，保存序列化后的数据
			Map<String, Set<Long>> examineChangeMap = new HashMap<>(16);
			// These keys must match what afterExecuteOperationTransaction reads. When no bill is
			// deleted, the delete entry is an empty set rather than null.
			examineChangeMap.put("newUserIdSet", newExamUserIds);
			examineChangeMap.put("modifyUserIdSet", modifyExamUserIds);
			examineChangeMap.put("delExamBillIdSet", delExamBillIdSet);
			
			// 复核决定变更
			DynamicObject[] deciderAssess = DeciderAssessRepository.query("",
					new QFilter[] { new QFilter("examschedule", "=", examScheduleId) });
			// The first decider-assess bill of the arrangement is taken as the current one, so the
			// query must return at least one.
			DynamicObject deciderAssessOld = deciderAssess[0];
			long oldDeciderUserId = deciderAssessOld.getDynamicObject("secuser").getLong("id");
			long newDeciderUserId = deciderRow.getDynamicObject("decider_user").getLong("id");
			// A change is judged only by system user id. A different person or employee with the
			// same user keeps the old bill.
			boolean deciderChanged = oldDeciderUserId != newDeciderUserId;
			Long delDeciderBillId = null;
			if (deciderChanged) {
				// 保存新的决定单据
				DynamicObject toObj = DeciderAssessRepository.generateEmptyDynamicObject();
				// The replacement decider bill copies the old one and swaps the four assignee
				// fields. The old bill is then deleted by id, and that id is kept so its messages
				// can be retracted later.
				DynamicObjectUtils.copy(deciderAssessOld, toObj);
				toObj.set("empresoer", deciderRow.getDynamicObject("decider_employee"));
				toObj.set("resoer", deciderRow.getDynamicObject("decider_person"));
				toObj.set("secuser", deciderRow.getDynamicObject("decider_user"));
				toObj.set("cttresoer", deciderRow.getDynamicObject("decider_ctteeper"));
				DeciderAssessRepository.save(new DynamicObject[] { toObj });
				// 删除原决定人单据
				delDeciderBillId = deciderAssessOld.getLong("id");
				DeciderAssessRepository.deleteById(delDeciderBillId);
			}
			Map<String, Object> deciderChangeMap = new HashMap<>(16);
			deciderChangeMap.put("deciderChanged", deciderChanged);
			// delDeciderBillId stays null when the decider is unchanged. The after phase only
			// reads it under deciderChanged.
			deciderChangeMap.put("delDeciderBillId", delDeciderBillId);
			
			// OperateOption传递参数，执行后作处理
			OperateOption option = this.getOption();
			// Both maps are turned into base64 strings because option variables hold strings. The
			// after phase deserializes them with the same keys.
			option.setVariableValue("exam", SerializationUtils.serializeToBase64(examineChangeMap));
			option.setVariableValue("decider", SerializationUtils.serializeToBase64(deciderChangeMap));
			// 复核安排是否变化
			DynamicObject examArrangeInDb = ExamArrangeRepository.queryExamArrangeById("", examScheduleId);
			// The stored arrangement is read before the save below, so the comparison sees the
			// values from before this submit.
			boolean reviewInfoChanged = reviewInfoChanged(dataEntity, examArrangeInDb);
			option.setVariableValue("reviewInfoChanged", SerializationUtils.serializeToBase64(reviewInfoChanged));
			
			// 修改考核复核安排
			ExamArrangeApplicationService.countReviewTime(dataEntity);
			long currUserId = RequestContext.get().getCurrUserId();
			// The current user is recorded as both modifier and handler, and both times are set to
			// modifyTime.
			dataEntity.set("modifier", currUserId);
			dataEntity.set("modifytime", modifyTime);
			dataEntity.set("handler", currUserId);
			dataEntity.set("handletime", modifyTime);
			// Saves the whole dataEntities array, though only the first element was changed above.
			ExamArrangeRepository.save(dataEntities);
		}
	}

	/**
	 * Runs after the transaction, so it sees the bills saved and deleted in the begin phase and
	 * can send messages for them.
	 */
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		String operationKey = e.getOperationKey();
		DynamicObject[] dataEntities = e.getDataEntities();
		if ("modify_arrange_submit".equals(operationKey)) {
			// 保存后发送消息
			OperateOption option = this.getOption();
			String exam = option.getVariableValue("exam");
			String decider = option.getVariableValue("decider");
			String reviewInfoChanged = option.getVariableValue("reviewInfoChanged");
			// The unchecked casts rely on the map shapes written in beginOperationTransaction.
			Map<String, Set<Long>> examineChangeMap = (Map<String, Set<Long>>) SerializationUtils.deSerializeFromBase64(exam);
			Set<Long> newExamUserIdSet = examineChangeMap.get("newUserIdSet");
			Set<Long> modifyExamUserIdSet = examineChangeMap.get("modifyUserIdSet");
			Set<Long> delExamBillIdSet = examineChangeMap.get("delExamBillIdSet");
			Map<String, Object> deciderChangeMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(decider);
			// The value is unboxed directly, which relies on the begin phase always putting
			// deciderChanged.
			boolean deciderChanged = (boolean) deciderChangeMap.get("deciderChanged");
			Long delDeciderBillId = (Long) deciderChangeMap.get("delDeciderBillId");
			boolean isReviewInfoChanged = (Boolean) SerializationUtils.deSerializeFromBase64(reviewInfoChanged);
			
			// 重新获取考核单据和决定单据
			DynamicObject dataEntity = dataEntities[0];
			// This reads back the modifyTime set on the entity before it was saved.
			Date modifyTime = dataEntity.getDate("modifytime");
			long examScheduleId = dataEntity.getLong("id");
			// The bills are queried again so that newly created ones carry their ids. Only id and
			// secuser are loaded, which is all the message helpers use.
			DynamicObject[] examineAssess = ExamineAssessRepository.queryExamineAssess("id,secuser", 
					new QFilter[] { new QFilter("examschedule", "=", examScheduleId) });
			DynamicObject[] deciderAssess = DeciderAssessRepository.query("id,secuser",
					new QFilter[] { new QFilter("examschedule", "=", examScheduleId) });
			List<DynamicObject> msgList = Lists.newArrayListWithExpectedSize(examineAssess.length);
			// 复核开始时间晚于调整时间，发送信息类消息
			Date reviewStartTime = dataEntity.getDate("reviewstarttime");
			// This branch and the next never both run. For example, a review starting at 10:00
			// with modifyTime 09:00 gets the "_info" templates, while modifyTime 10:00 or no start
			// time gets the action templates.
			if (reviewStartTime != null && reviewStartTime.after(modifyTime)) {
				// Only newly added examiners get these templates. Kept examiners are reached only
				// through the adjust notice below.
				sendMessageToExamine(newExamUserIdSet, examineAssess, msgList, "tjga_evaluation_info");
				sendMessageToDecider(deciderChanged, deciderAssess, msgList, "tjga_overallevaluation_info");
			}
			// 无复核开始时间或复核已开始，发送复核消息
			if (reviewStartTime == null || reviewStartTime.compareTo(modifyTime) <= 0) {
				sendMessageToExamine(newExamUserIdSet, examineAssess, msgList, "tjga_evaluation");
				sendMessageToDecider(deciderChanged, deciderAssess, msgList, "tjga_overallevaluation");
			}
			// 复核安排变化时发送调整通知
			if (reviewStartTime != null && reviewStartTime.after(modifyTime) && isReviewInfoChanged) {
				Map<String, List<Long>> idMaps = new HashMap<>(16);
				long personId = dataEntity.getLong("person.id");
				idMaps.put("person", Collections.singletonList(personId));
				Map<Long, Map<String, Object>> userIdByPersonInfoMap = new ExternalService()
						.getUserIdByPersonInfo(idMaps);
				// If the person has no mapped user, the message is sent to user id 0.
				Long sysId = (Long) userIdByPersonInfoMap.getOrDefault(personId, Maps.newHashMap()).getOrDefault("user", 0L);
				// 通知被考核人，归属实体是考核安排
				long empMessageId = SendMessageService.sendAdjustMessageToEmp(examScheduleId, "tjga_examschedule",
						Collections.singletonList(sysId));
				msgList.add(newMessageRecord(empMessageId, examScheduleId, "tjga_examschedule"));
				// 通知保留的考核复核人和未变更的决定人，归属实体是考核安排
				Set<Long> toSendMsgUserSet = Arrays.stream(examineAssess)
						.filter(examDyn -> modifyExamUserIdSet.contains(examDyn.getLong("secuser.id")))
						.map(examDyn -> examDyn.getLong("secuser.id")).collect(Collectors.toSet());
				// An unchanged decider gets the adjust notice. A replaced decider already got a
				// template message from sendMessageToDecider.
				if (!deciderChanged) {
					DynamicObject toSendMsgDecider = deciderAssess[0];
					Long decSysId = Optional.ofNullable(toSendMsgDecider).map(decDyn -> decDyn.getLong("secuser.id")).orElse(0L);
					toSendMsgUserSet.add(decSysId);
				}
				// Sends one message per user, with the arrangement as the owning bill, and records
				// each one.
				for (Long userId : toSendMsgUserSet) {
					long examAdjustMsgId = SendMessageService.sendTemplateMessageNoUrl(examScheduleId, "tjga_arrange_adjust", "tjga_examschedule",
							Collections.singletonList(userId));
					msgList.add(newMessageRecord(examAdjustMsgId, examScheduleId, "tjga_examschedule"));
				}
			}
			
			// 保存消息记录
			MsgMaintainRepository.save(msgList.toArray(new DynamicObject[0]));
			
			// 撤回被删除考核单据的消息
			if (delExamBillIdSet.size() > 0) {
				// Finds records for the deleted examine bills that are still at status "10", the
				// value newMessageRecord writes. Each is retracted and set to "20", then all are saved
				// in one batch.
				QFilter entityFilter = new QFilter("entityname", "=", "tjga_examineassess");
				QFilter billIdFilter = new QFilter("billid", "in", delExamBillIdSet);
				QFilter statusFilter = new QFilter("status", "=", "10"); 
				DynamicObject[] msgDynObjs = MsgMaintainRepository.query("id,msgid,status", 
						new QFilter[] {entityFilter, billIdFilter, statusFilter});
				Arrays.stream(msgDynObjs).forEach(msgDynObj -> {
					MessageCenterServiceHelper.retractMessage(msgDynObj.getLong("msgid"));
					msgDynObj.set("status","20");
				});
				MsgMaintainRepository.save(msgDynObjs);
			}
			
			// 撤回决定发生变化的消息
			if (deciderChanged) {
				// Looks only at the removed decider bill's record. queryOne returns a single
				// record, and null skips the update.
				QFilter entityFilter = new QFilter("entityname", "=", "tjga_deciderassess");
				QFilter billIdFilter = new QFilter("billid", "=", delDeciderBillId);
				QFilter statusFilter = new QFilter("status", "=", "10"); 
				DynamicObject msgDynObj = MsgMaintainRepository.queryOne("id,msgid,status", new QFilter[] {entityFilter, billIdFilter, statusFilter});
				if (msgDynObj != null) {
					msgDynObj.set("status","20");
					MsgMaintainRepository.saveOne(msgDynObj);
					MessageCenterServiceHelper.retractMessage(msgDynObj.getLong("msgid"));
				}
			}
		}
		
		
	}

	/**
	 * Does nothing unless the decider changed. Otherwise it messages the user on the first decider
	 * bill, uses that bill's id as the business id, and records the message.
	 */
	private void sendMessageToDecider(boolean deciderChanged, DynamicObject[] deciderAssess,
			List<DynamicObject> msgList, String messageTemplate) {
		if (deciderChanged) {
			DynamicObject toSendMsgDecider = deciderAssess[0];
			long billId = toSendMsgDecider.getLong("id");
			long sysId = toSendMsgDecider.getLong("secuser.id");
			long messageId = SendMessageService.sendTemplateMessage(billId, messageTemplate, billId, "tjga_deciderassess",
					Collections.singletonList(sysId), null);
			msgList.add(newMessageRecord(messageId, billId, "tjga_deciderassess"));
		}
	}

	/**
	 * Sends one template message for each bill whose secuser is in matchUsers. With matchUsers {4}
	 * and bills owned by users 2, 3 and 4, only user 4's bill is messaged and recorded.
	 */
	private void sendMessageToExamine(Set<Long> matchUsers, DynamicObject[] examineAssess, List<DynamicObject> msgList, String messageTemplate) {
		List<DynamicObject> toSendMsgAssessList = Arrays.stream(examineAssess)
				.filter(examDyn -> matchUsers.contains(examDyn.getLong("secuser.id")))
				.collect(Collectors.toList());
		toSendMsgAssessList.forEach(examine -> {
			long billId = examine.getLong("id");
			long sysId = examine.getLong("secuser.id");
			long messageId = SendMessageService.sendTemplateMessage(billId, messageTemplate, billId,
					"tjga_examineassess", Collections.singletonList(sysId), null);
			msgList.add(newMessageRecord(messageId, billId, "tjga_examineassess"));
		});
	}

	/**
	 * A field counts as changed only when the submitted value is set and differs from the stored
	 * one. A submitted null start time, an empty venue or a missing mode (read as 0) never counts,
	 * even if the stored value exists. For example, submitted venue "" with stored "Room A" still
	 * gives false for the venue.
	 */
	private boolean reviewInfoChanged(DynamicObject dataEntity, DynamicObject examArrangeInDb) {
		Date reviewStartTime = dataEntity.getDate("reviewstarttime");
		String reviewVenue = dataEntity.getString("reviewvenue");
		Long reviewModeId = Optional.ofNullable(dataEntity.getDynamicObject("reviewmode"))
				.map(dyn -> dyn.getLong("id")).orElse(0L);
		Date reviewStartTimeInDb = examArrangeInDb.getDate("reviewstarttime");
		String reviewVenueInDb = examArrangeInDb.getString("reviewvenue");
		Long reviewModeIdInDb = Optional.ofNullable(examArrangeInDb.getDynamicObject("reviewmode"))
				.map(dyn -> dyn.getLong("id")).orElse(0L);
		return (reviewStartTime != null && !reviewStartTime.equals(reviewStartTimeInDb))
				|| (HRStringUtils.isNotEmpty(reviewVenue) && !reviewVenue.equals(reviewVenueInDb))
				|| (reviewModeId != 0 && !reviewModeId.equals(reviewModeIdInDb));
	}
	
	/**
	 * Builds a message record without saving it; callers collect the records and save them in one
	 * batch. Status "10" is the value the retraction queries later match on.
	 */
	private DynamicObject newMessageRecord(long msgId, long billId, String entity) {
		DynamicObject dyn = MsgMaintainRepository.generateEmptyDynamicObject();
		dyn.set("msgid", msgId);
		dyn.set("billid", billId);
		dyn.set("entityname", entity);
		dyn.set("createtime", new Date());
		dyn.set("status", "10");
		return dyn;
	}
	
}
