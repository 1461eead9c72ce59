/*
 * Three constants, CONT, EAC and OPT, with no fields or behaviour of their own.
 */
package com.lanlazo.studio.qdm;

public enum ContType {
	CONT, EAC, OPT;
}
