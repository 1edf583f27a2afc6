/*
 * Groups two SingleLawyer references into one object; each setter returns this, so both can be
 * filled in one chain, and either slot stays null until its setter is called.
 */
package com.telvefen.sdls.model;

/**
 * Funciton:两个律师的实体类
 */

public class AdapterLawyer {
    private SingleLawyer firstLawyer;
    private SingleLawyer secondLawyer;

    public AdapterLawyer() {
    }

    public SingleLawyer getFirstLawyer() {
        return firstLawyer;
    }

    public AdapterLawyer setFirstLawyer(SingleLawyer firstLawyer) {
        this.firstLawyer = firstLawyer;
        return this;
    }

    public SingleLawyer getSecondLawyer() {
        return secondLawyer;
    }

    public AdapterLawyer setSecondLawyer(SingleLawyer secondLawyer) {
        this.secondLawyer = secondLawyer;
        return this;
    }
}
