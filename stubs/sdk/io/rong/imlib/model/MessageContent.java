/* Stand-in for the RongCloud IM SDK's io.rong.imlib.model.MessageContent: the content of a message (a TextMessage here). */
package io.rong.imlib.model;

public abstract class MessageContent {
}
