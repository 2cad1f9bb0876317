// Part of the server stand-ins (stubs/certserver, stubs/pushserver): a socket server on this machine's loopback.
package loopback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

public final class Loopback {
    private Loopback() {
    }

    /** Listens on the loopback port (0: any free one) and serves each connection on its own thread until closed. */
    public static ServerSocket serve(int port, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> handler.accept(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }
}
