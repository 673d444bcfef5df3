/*
 * Declares static byte-array slots that this class and any subclass can read and write by name,
 * with one copy shared by the whole process. Implementing HceConstants lets those subclasses use
 * the interface's constants without qualifying them.
 */
package com.elteren.sdk.hce;

/**
 * Holder of shared byte-array fields, all initially null.
 *
 */
public class ApduCommandTemplates implements HceConstants
{
    /**
     * Every slot starts null and changes only when some other code assigns it, so any reader must
     * check for null before use.
     */
    protected static byte[] dataBuffer01=null;

    protected static byte[] luk=null;

    protected static byte[] dataBuffer03=null;

    protected static byte[] dataBuffer04=null;

    protected static byte[] dataBuffer05=null;

    protected static byte[] dataBuffer06=null;

    protected static byte[] dataBuffer07=null;

    protected static byte[] dataBuffer08=null;

    /**
     * Because the fields are static, a value stored through one instance or subclass is seen by
     * all of them until it is overwritten.
     */
    protected static byte[] qvsdcTrack2Data=null;

    protected static byte[] panSequenceNumber=null;

    protected static byte[] issuerApplicationData=null;

    protected static byte[] applicationCryptogram=null;

    protected static byte[] cryptogramInformationData=null;

    protected static byte[] cardAdditionalProcesses=null;

    protected static byte[] cardTransactionQualifiers=null;

    protected static byte[] formFactorIndicator=null;

    protected static byte[] dataBuffer17=null;

    protected static byte[] dataBuffer18=null;

    protected static byte[] dataBuffer19=null;

    protected static byte[] dataBuffer20=null;

    protected static byte[] dataBuffer21=null;

    protected static byte[] dataBuffer22=null;

    protected static byte[] dataBuffer23=null;

    protected static byte[] dataBuffer24=null;

    protected static byte[] dataBuffer25=null;

    protected static byte[] dataBuffer26=null;

    protected static byte[] dataBuffer27=null;

    protected static byte[] dataBuffer28=null;

    protected static byte[] dataBuffer30=null;

    protected static byte[] dataBuffer29=null;

    protected static byte[] dataBuffer31=null;

    protected static byte[] dataBuffer32=null;

    protected static byte[] dataBuffer33=null;

    protected static byte[] dataBuffer34=null;

    protected static byte[] dataBuffer35=null;

    /**
     * Assigning a slot replaces the array reference, and any code that kept the old array still
     * holds it.
     */
    protected static byte[] cachedData=null;

    protected static byte[] CAN=null;

    protected static byte[] msdTrack2Data=null;
}
