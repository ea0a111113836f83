/*
 * Shows one Topic's subject and body. updateModel replaces the topic and refreshes every binding,
 * and the getters read whichever topic is current, so updateModel must run before any getter is
 * read.
 */
package com.brasalix.presentation;

import android.content.Context;

import com.brasalix.staticContent.Topic;
import com.google.common.base.Strings;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class TopicViewModel extends BaseViewModel implements UpdatableViewModel<Topic> {

    private Topic topic;
    private final Context context;

    public TopicViewModel(Context context) {
        this.context = context;
    }

    public String getSubject() {
        return topic.getSubject();
    }

    public boolean getIsHeaderVisible() {
        // The header is hidden when the subject is null or an empty string.
        return !Strings.isNullOrEmpty(getSubject());
    }

    public String getBody() {
        return topic.getBody();
    }

    @Override
    public void updateModel(Topic topic) {
        this.topic = topic;
        refreshViewModel();
    }

    public void cta() {
    }

}
