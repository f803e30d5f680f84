/*
 * Stand-in for the remote TIME server (RFC 868) that TimeFetchTask asks on port 37. It is a small
 * working replacement, not the real server: each connection gets this machine's clock as the
 * seconds since 1900-01-01 in four big-endian bytes, then the connection closes.
 * The host name the app uses reaches it through stubs/hosts (-Djdk.net.hosts.file).
 * Run: java stubs/timeserver/TimeServer.java [port]   (port 37 by default, which needs root)
 */
package timeserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Only TCP on loopback is answered, whereas RFC 868 also defines a UDP form.
 */
public class TimeServer implements Runnable {
    /** Seconds from 1900-01-01 to 1970-01-01, the TIME protocol's epoch offset. */
    static final long SECONDS_1900_TO_1970 = 2208988800L;

    final ServerSocket server;

    public TimeServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                long seconds = System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970;
                out.write(new byte[] {(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
            } catch (IOException e) {
                // closed by close(), or the client left early
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        new TimeServer(args.length > 0 ? Integer.parseInt(args[0]) : 37).run();
    }
}
