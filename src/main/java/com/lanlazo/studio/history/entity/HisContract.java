/*
 * Plain holder tying a contract code to two account IDs. Either build it with the three-argument
 * constructor or fill an empty instance through the setters; toString prints all three fields for
 * logging.
 */
package com.lanlazo.studio.history.entity;

public class HisContract {

	private String contractCode;
	private String tsAccountID;
	private String msAccountID;
	
	/**
	 * Leaves all three fields null until their setters are called.
	 */
	public HisContract(){}
	
	public HisContract(String contractCode, String tsAccountID, String msAccountID) {
		super();
		this.contractCode = contractCode;
		this.tsAccountID = tsAccountID;
		this.msAccountID = msAccountID;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getTsAccountID() {
		return tsAccountID;
	}

	public void setTsAccountID(String tsAccountID) {
		this.tsAccountID = tsAccountID;
	}

	public String getMsAccountID() {
		return msAccountID;
	}

	public void setMsAccountID(String msAccountID) {
		this.msAccountID = msAccountID;
	}

    @Override
    public String toString() {
        // Null fields print as the text null, for example contractCode=null.
        return "HisContract [contractCode=" + contractCode + ", tsAccountID=" + tsAccountID + ", msAccountID=" + msAccountID + "]";
    }
	

}
