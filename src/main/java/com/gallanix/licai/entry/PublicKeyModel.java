/*
 * Holds one string field, pub_key, and extends no base model.
 */
package com.gallanix.licai.entry;

/**
 * The server's RSA public key.
 */
public class PublicKeyModel {
    private String pub_key;

    public String getPub_key() {
        return pub_key;
    }

    public void setPub_key(String pub_key) {
        this.pub_key = pub_key;
    }
}
