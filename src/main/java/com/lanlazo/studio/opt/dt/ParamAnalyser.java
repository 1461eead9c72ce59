/*
 * A type that produces every candidate value for one parameter.
 */
package com.lanlazo.studio.opt.dt;

public interface ParamAnalyser<T> {

    T[] allParams();

}
