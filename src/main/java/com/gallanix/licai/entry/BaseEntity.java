package com.gallanix.licai.entry;

/**
 * Response wrapper whose data is itself a JSON string, parsed again by the caller.
 */
public class BaseEntity extends BaseModel<String> {
}
