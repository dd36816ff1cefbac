/*
 * Reads and writes the current and previous channel numbers, each looked up with a channel suffix
 * argument, and is also an ExternalLinkHandler.
 */
package app.channel2;

import app.callback.ExternalLinkHandler;

public interface ChannelPersistent extends ExternalLinkHandler {
    String getCurrentChannelNumber(String channelSuffix);
    void setCurrentChannelNumber(String channelNumber, String channelSuffix);
    void setPreviousChannelNumber(String channelNumber, String channelSuffix);
    String getPreviousChannelNumber(String channelSuffix);
}
