// Stand-in for JMessage's chat message (cn.jpush.im.android.api.model.Message): the conversation's target
// (the sender of a received single-chat message) and the content.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;

public class Message {

	private final String targetId;
	private final MessageContent content;

	public Message(String targetId, MessageContent content) {
		this.targetId = targetId;
		this.content = content;
	}

	public String getTargetID() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}
}
