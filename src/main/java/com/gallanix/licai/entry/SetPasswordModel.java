package com.gallanix.licai.entry;

/**
 * Set-password response; data is the text shown on success.
 */
public class SetPasswordModel extends BaseModel<String> {
}
