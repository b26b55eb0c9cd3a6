package com.gallanix.licai.entry;

/**
 * A pop-up image of the main screen; no member is read yet.
 */
public class PopImage {
}
