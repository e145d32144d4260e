package com.torronex.hybridmobilelib;

/**
 * VPN连接状态监听
 */
public interface ConnectionListening {
}
