/*
 * Checks how PromotionMustinputOp validates a promotion bill's nominee rows on save: differing
 * advice must carry a reason, and each nominee's job grade or level must appear in the rank
 * standard of that nominee's job. check seeds two rank standards, builds the bill and returns the
 * save messages. nominee builds rows whose job and grade names follow from their ids.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.opplugin.web.promotion.PromotionMustinputOp;

class PromotionCheckTest extends HostTestBase {

    /** Job J1 (11) allows G1 (101) and J2 (12) allows G2 (102); J3 (13) has no rank standard. */
    private List<String> check(String basedOn, DynamicObject... nominees) {
        // "2" makes the standards list allowed job levels; any other value lists job grades.
        String standardField = "2".equals(basedOn) ? "joblevel" : "jobgrade";
        store("tjga_rankstandard", row("id", 1L, "job", ref(11), "rankstdablentry", entry(row(standardField, ref(101)))),
                row("id", 2L, "job", ref(12), "rankstdablentry", entry(row(standardField, ref(102)))));
        // basedon sits inside assessplan, and the plugin reads it there to choose which nominee
        // field to check.
        DynamicObject bill = row("id", 1L, "assessplan", row("basedon", basedOn), "entryentity", entry(nominees));
        return run(new PromotionMustinputOp(), "save", bill).getMessages();
    }

    private static DynamicObject nominee(int seq, String field, long job, long grade, String sysAdvice, String supAdvice,
            String reason) {
        // Names follow the ids: job 11 is "J1" and grade 102 is "G2". field chooses whether the
        // grade row goes into supjobgrade or supjoblevel.
        return row("seq", seq, "supjob", row("id", job, "name", "J" + (job - 10)), field,
                row("id", grade, "name", "G" + (grade - 100)), "sysproadvice", sysAdvice, "supadvice", supAdvice, "supreason", reason);
    }

    private static DynamicObject nominee(int seq, long job, long grade) {
        // Defaults to the grade field with matching advice "10" and no reason, so only the grade
        // check can fail.
        return nominee(seq, "supjobgrade", job, grade, "10", "10", null);
    }

    @Test
    void nomineesWithinTheirRankStandardsPass() {
        assertEquals(Collections.emptyList(), check("1", nominee(1, 11, 101), nominee(2, "supjobgrade", 12, 102, "10", "20", "业绩突出")));
    }

    @Test
    void differingAdviceNeedsAReasonUnlessSystemAdviceIsOther() {
        // Advice "10" against "20" with an empty reason is reported by row seq, here row 2.
        assertEquals(Collections.singletonList("请填写名单第2行：“提名人建议原因”。"),
                check("1", nominee(1, 11, 101), nominee(2, "supjobgrade", 11, 101, "10", "20", "")));
        // System advice "40" needs no reason even though the advice differs.
        assertEquals(Collections.emptyList(), check("1", nominee(1, "supjobgrade", 11, 101, "40", "20", null)));
    }

    @Test
    void gradesOutsideTheStandardAreListedPerJob() {
        // J1 with G2 and G3 falls outside its standard, J3 has no standard at all, and J2 with G2
        // is valid. All failures are grouped into one message per job.
        List<String> messages = check("1", nominee(1, 11, 102), nominee(2, 11, 103), nominee(3, 13, 101), nominee(4, 12, 102));
        assertEquals(1, messages.size());
        String message = messages.get(0);
        assertTrue(message.startsWith("以下职位的职等找不到对应的职级标准，请联系HR处理：" + System.lineSeparator()), message);
        // The grades within one job may appear in either order, so both orders are accepted.
        assertTrue(message.contains("职位“J1”的职等“G2、G3”。") || message.contains("职位“J1”的职等“G3、G2”。"), message);
        assertTrue(message.contains("职位“J3”的职等“G1”。"), message);
        assertFalse(message.contains("J2"), message);
    }

    @Test
    void levelBasedBillsCheckTheJobLevel() {
        assertEquals(Collections.emptyList(), check("2", nominee(1, "supjoblevel", 11, 101, "10", "10", null)));
        DynamicObject gradeOutsideLevelInside = nominee(2, "supjoblevel", 11, 101, "10", "10", null);
        // This row's level 101 is allowed but its grade 103 is not; level-based bills read only
        // supjoblevel, so it passes.
        gradeOutsideLevelInside.set("supjobgrade", row("id", 103L, "name", "G3"));
        List<String> messages = check("2", nominee(1, "supjoblevel", 11, 102, "10", "10", null), gradeOutsideLevelInside);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("以下职位的职级找不到对应的职级标准"), messages.get(0));
        // Only row 1's level G2 is listed, under the level wording.
        assertTrue(messages.get(0).endsWith("职位“J1”的职级“G2”。"), messages.get(0));
    }
}
