/*
 * Picks which received packets one PacketCollector queues.
 */
package jd.cdyjy.jimcore.core.tcp.core;

/**
 * 收包过滤器：决定一个收到的包是否交给某个 PacketCollector
 */
public interface IPacketFilter {
    boolean accept(Packet packet);
}
