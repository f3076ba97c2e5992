package com.zalralor.aoe;

import com.hyphenate.chat.EMCloud;

import stubserver.StubServer;

import java.io.IOException;

/** The one stand-in server of a test run, on a free port of 127.0.0.1, started over for each test with the chat service. */
public final class TestServer {

    public static StubServer server;

    private TestServer() {
    }

    public static void start() throws IOException {
        if (server == null) {
            server = new StubServer().start(0);
            System.setProperty("aoe.server.url", server.url());
        } else {
            server.reset();
        }
        EMCloud.reset();
    }
}
