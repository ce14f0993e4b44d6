// Stand-in for JMessage's message content base class (cn.jpush.im.android.api.content.MessageContent).
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
