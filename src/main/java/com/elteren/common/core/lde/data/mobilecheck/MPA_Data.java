package com.elteren.common.core.lde.data.mobilecheck;

/**
 * Mobile payment application data of a mobile check (MobileCheckData, MobileCheckResponse).
 */
public class MPA_Data {
}
