/*
 * Mutable record of an algorithm code, its argument text and a compiled Exp comparison expression,
 * each set and read independently with no checks.
 */
package com.lanlazo.studio.history.entity;

import com.lanlazo.studio.opt.Exp;

public class HisOptAlg {
	private String algCode;
	private String args;
	private Exp cmpExp;
	
	public String getAlgCode() {
		return algCode;
	}
	public void setAlgCode(String algCode) {
		this.algCode = algCode;
	}
	public String getArgs() {
		return args;
	}
	public void setArgs(String args) {
		this.args = args;
	}
	public void setCmpExp(Exp cmpExp) {
		this.cmpExp = cmpExp;
	}
	public Exp getCmpExp() {
		return cmpExp;
	}
	
}
