package com.elteren.sdk.hce;

/**
 * Enum containing DGI codes.
 *
 */
public enum DgiCode
{
    /**
     * DGI code 9102.
     */
    DGI_9102("9102"),
    /**
     * DGI code 9103 .
     */
    DGI_9103("9103"),
    /**
     * DGI code 9115.
     */
    DGI_9115("9115"),
    /**
     * DGI code 0103.
     */
    DGI_0103("0103"),
    /**
     * DGI code 3001.
     */
    DGI_3001("3001"),
    /**
     * DGI code 8001.
     */
    DGI_8001("8001"),
    /**
     * DGI code 0101.
     */
    DGI_0101("0101"),
    /**
     * DGI code 9206.
     */
    DGI_9206("9206");

    /**
     * The code.
     */
    private String code;

    /**
     * @param str DGI code
     */
    DgiCode(String str) {
        // Holds the code as four hex digits in string form, matching the constant name.
        this.code = str;
    }

    /**
     * @return DGI code
     */
    public String getCode() {
        // Returns the string exactly as declared, for example "9102" for DGI_9102. It is not
        // converted to bytes.
        return this.code;
    }
}
