package com.gallanix.licai.entry;

/**
 * One picture of a product, a path under the picture domain.
 */
public class Pics {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
