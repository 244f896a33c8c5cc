package jd.cdyjy.jimcore.core.tcp.core;

/**
 * 业务层使用的收包过滤器（例如认证时等待 auth_result / failure）
 */
public interface PacketFilter extends IPacketFilter {
}
