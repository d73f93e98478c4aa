package com.pelnelix.ventures.tm_qing_news.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels split into the user's own and the recommended rest.
 */
public class ChannelWrap {
    public List<PCategory.Category> myChannel = new ArrayList<>();
    public List<PCategory.Category> recommendChannel = new ArrayList<>();
}
