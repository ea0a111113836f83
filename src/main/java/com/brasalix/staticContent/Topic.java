package com.brasalix.staticContent;

/**
 * One help topic of res/raw/player_faq; the body is HTML.
 */
public class Topic {

    private String subject;
    private String body;

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
