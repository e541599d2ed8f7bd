/* Stand-in for the Hyphenate chat SDK's voice message body: a recording sent as a file. */
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMNormalFileMessageBody {
}
