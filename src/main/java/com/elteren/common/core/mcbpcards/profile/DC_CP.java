package com.elteren.common.core.mcbpcards.profile;

/**
 * Digitized card profile: the business logic part (DC_CP_BL) and the payment part (DC_CP_MPP).
 * Built from JSON by CmsGateway.loadCardProfile.
 */
public class DC_CP {

    private DC_CP_BL DC_CP_BL;
    private DC_CP_MPP DC_CP_MPP;

    public DC_CP_BL getDC_CP_BL() {
        return DC_CP_BL;
    }

    public void setDC_CP_BL(DC_CP_BL DC_CP_BL) {
        this.DC_CP_BL = DC_CP_BL;
    }

    public DC_CP_MPP getDC_CP_MPP() {
        return DC_CP_MPP;
    }

    public void setDC_CP_MPP(DC_CP_MPP DC_CP_MPP) {
        this.DC_CP_MPP = DC_CP_MPP;
    }
}
