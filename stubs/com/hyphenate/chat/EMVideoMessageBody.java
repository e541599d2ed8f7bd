/* Stand-in for the Hyphenate chat SDK's video message body: a video sent as a file. */
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMNormalFileMessageBody {
}
