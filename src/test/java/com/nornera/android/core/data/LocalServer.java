/*
 * Runs a small HTTP server on the loopback address for tests. Every request is read in full,
 * logged with its headers and body, and answered with "answer N", where N counts the requests
 * served so far. The constructor's statuses are used in order, one per request; after them every
 * answer is 200. Tests read the port through url and wait for logged requests with take or by
 * reading received.
 */
package com.nornera.android.core.data;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An HTTP server on 127.0.0.1 that answers with the queued statuses (200 once they run out) and keeps what it received. */
class LocalServer implements AutoCloseable {

    /**
     * One logged request: its headers and its full body bytes.
     */
    static final class Received {
        final com.sun.net.httpserver.Headers headers;
        final byte[] body;

        Received(com.sun.net.httpserver.Headers headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Public so that tests can check its size directly. take removes entries from it.
     */
    final LinkedBlockingQueue<Received> received = new LinkedBlockingQueue<>();
    private final Deque<Integer> statuses = new ArrayDeque<>();
    private final HttpServer server;
    /**
     * Counts every request served, failed ones included; it only grows.
     */
    private int served;

    LocalServer(Integer... statuses) throws Exception {
        for (Integer status : statuses) this.statuses.add(status);
        // Port 0 lets the system pick a free port; url reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The body is drained before answering, so the log holds the whole body even for large
            // requests.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            int status;
            byte[] answer;
            // Picking the status and raising the count under one lock gives each request its own
            // number and its own queued status.
            synchronized (this) {
                status = this.statuses.isEmpty() ? 200 : this.statuses.poll();
                answer = ("answer " + (++served)).getBytes("UTF-8");
            }
            received.add(new Received(exchange.getRequestHeaders(), body.toByteArray()));
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The length is declared up front, so the client reads exactly the answer's bytes.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    Received take() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, which a caller's assertNotNull turns
        // into a failure.
        return received.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // Stops at once, with no grace period for exchanges still running.
        server.stop(0);
    }
}
