package com.zalralor.aoe;

import stubserver.StubServer;

import java.io.IOException;

/** The one stand-in server of a test run, on a free port of 127.0.0.1. */
public final class TestServer {

    public static StubServer server;

    private TestServer() {
    }

    public static void start() throws IOException {
        if (server == null) {
            server = new StubServer().start(0);
            System.setProperty("aoe.server.url", server.url());
        }
    }
}
