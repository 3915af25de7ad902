/*
 * Stand-in for the host platform: the base constants interface that HR plug-ins implement; no member of it is used.
 */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
