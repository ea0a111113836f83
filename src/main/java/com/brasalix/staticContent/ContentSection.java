package com.brasalix.staticContent;

import java.util.List;

/**
 * The topics of a help section, as res/raw/player_faq holds them.
 */
public class ContentSection {

    private List<Topic> topics;

    public List<Topic> getTopics() {
        return topics;
    }
}
