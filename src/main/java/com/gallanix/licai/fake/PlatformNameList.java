/*
 * Holds five fixed name strings, which the constructor adds in order; getNames returns that same
 * list rather than a copy.
 */
package com.gallanix.licai.fake;

import java.util.ArrayList;
import java.util.List;

public class PlatformNameList {

    private List<String> names = new ArrayList<>();

    public PlatformNameList() {
        names.add("SampleApp_官方");
        names.add("SampleApp_木蚂蚁下载推广");
        names.add("SampleApp_ChannelOne");
        names.add("SampleApp_ChannelTwo");
        names.add("SampleApp_ChannelThree");
    }

    public List<String> getNames() {
        return names;
    }
}
