package com.elteren.sdk.hce;

public class TokenRecord {

    private int atc;
    private String tokenLuk;
    private String pinRequired;
    private String accountParameter;

    public TokenRecord(int seqNum, String tokenLuk) {
        super();
        setAtc(seqNum);
        setTokenLuk(tokenLuk);
    }

    /**
     * @return the atc
     */
    public int getAtc() {
        return atc;
    }

    /**
     * @param atc the atc to set
     */
    public void setAtc(int atc) {
        this.atc = atc;
    }

    /**
     * @return the tokenLuk
     */
    public String getTokenLuk() {
        return tokenLuk;
    }

    /**
     * @param tokenLuk the tokenLuk to set
     */
    public void setTokenLuk(String tokenLuk) {
        this.tokenLuk = tokenLuk;
    }

    /**
     * @return the pinRequired
     */
    public String getPinRequired() {
        return pinRequired;
    }

    /**
     * @param pinRequired the pinRequired to set
     */
    public void setPinRequired(String pinRequired) {
        this.pinRequired = pinRequired;
    }

    /**
     * @return the accountParameter
     */
    public String getAccountParameter() {
        return accountParameter;
    }

    /**
     * @param accountParameter the accountParameter to set
     */
    public void setAccountParameter(String accountParameter) {
        this.accountParameter = accountParameter;
    }

}
