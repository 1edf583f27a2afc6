/*
 * Two public string fields, data and encryptKey, with no methods.
 */
package com.telvefen.sdls.model;

public class EncryptBean {
   public String data;
   public String encryptKey;
}
