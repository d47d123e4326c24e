/*
 * Unchecked exception carrying a message, with five shared prebuilt instances for common SDK
 * failures.
 */
package com.talbenix.sdk.library.model;

public class TalbenixException extends RuntimeException{

    /**
     * These instances are created once when the class initialises, so their stack traces point
     * there rather than at the throw site.
     */
    public final static TalbenixException CONFIG_EXCEPTION = new TalbenixException("init config fail");
    public final static TalbenixException CHECKOUT_EXCEPTION = new TalbenixException("checkout fail");
    public final static TalbenixException REQUEAT_EXCEPTION = new TalbenixException("request ad to frequently");
    public final static TalbenixException PLACEMENTID_EXCEPTION = new TalbenixException("placementid error");
    public final static TalbenixException PIDS_EXCEPTION = new TalbenixException("load placementID error");

    public TalbenixException(int erroCode,String msg){
        this(msg);
    }

    public TalbenixException(String msg){
        super(msg);
    }

    /**
     * Leaves the message null.
     */
    public TalbenixException(){
    }

}
