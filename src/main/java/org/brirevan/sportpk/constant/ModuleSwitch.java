/*
 * Defines the two module switch codes, 0x40 and 0x41, for the PK modules.
 */
package org.brirevan.sportpk.constant;

public interface ModuleSwitch {

    int MODULE_SWITCH_F2F_PK = 0x40;//面对面PK
    int MODULE_SWITCH_TCT_PK = 0x41;//天天运动PK
}
