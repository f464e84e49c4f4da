// Paper server stand-in (stubs/, see README): a client connection: a Netty EmbeddedChannel whose pipeline ends in packet_handler; what
// is written goes through the pipeline's outbound handlers to the client end.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import java.net.SocketAddress;

public class Connection extends ChannelInboundHandlerAdapter {

  public final Channel channel = new EmbeddedChannel();
  private final SocketAddress address;

  public Connection(SocketAddress address) {
    this.address = address;
    channel.pipeline().addLast("packet_handler", this);
  }

  public SocketAddress getRemoteAddress() {
    return address;
  }

  /** Host side: writes a packet and returns what reached the client end, or null. */
  public Object send(Object packet) {
    channel.writeAndFlush(packet);
    return ((EmbeddedChannel) channel).readOutbound();
  }
}
