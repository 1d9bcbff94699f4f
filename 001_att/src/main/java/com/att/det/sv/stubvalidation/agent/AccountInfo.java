package com.att.det.sv.stubvalidation.agent;

/**
 * Account returned by AccountInfoService lookups; the lookups hold no data, so it carries none.
 */
public class AccountInfo {

}
