// Stand-in for the Easemob chat SDK's MessageBody (com.easemob.chat): the base of a message's bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
