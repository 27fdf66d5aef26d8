package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK engine mode (com.baidu.tts.client.TtsMode).
 */
public enum TtsMode {
    ONLINE
}
