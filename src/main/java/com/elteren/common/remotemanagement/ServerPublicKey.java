/*
 * Holds two hex-encoded key components as string constants; getValue returns the text as stored,
 * and callers do any parsing.
 */
package com.elteren.common.remotemanagement;

public enum ServerPublicKey {
	  SERVER_PUBLIC_KEY_MODULUS("89190e7639375f53fa24486740320ec2d50fdb47105f5882847ac4d3dc7b8c314750643cf0da4bbef9cd502c239e1fd8b79dd3a9bbe70e344f603264b5e91f4531969aeedfea5cd5518a93782e9780a2916ae14b20b61d663bbcdb274dedd4717d1eeef256b492a486ae386ad67a620429632daf67a715367a2dac59c9924245"),
	    SERVER_PUBLIC_KEY_EXPONENT("10001");

	    /**
	     * Hex encoded key component.
	     */
	    private String value;

	    private ServerPublicKey(String value) {
	        this.value = value;
	    }

	    public String getValue() {
	        return value;
	    }
}
