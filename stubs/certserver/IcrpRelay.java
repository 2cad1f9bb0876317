// Stand-in for the bank's ICRP relay server (the certificate relay that RSKSWICRProtocol talks to): it hands
// a number to the importing device, keeps what the exporting device sends under that number, and passes it
// on once; it never reads the data, which travels encrypted.
// Run: java -cp <class path> certserver.IcrpRelay [port]; the setting security.icrp (host:port) points the app here.
package certserver;

import loopback.Loopback;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IcrpRelay implements Closeable {
    private final ServerSocket server;
    private final Map<String, byte[][]> mailbox = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public IcrpRelay(int port) throws IOException {
        server = Loopback.serve(port, this::serve);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        IcrpRelay relay = new IcrpRelay(args.length > 0 ? Integer.parseInt(args[0]) : 19500);
        System.out.println("ICRP relay on port " + relay.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private static byte[] read(DataInputStream in, byte[] type) throws IOException {
        type[0] = in.readByte();
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private static void write(DataOutputStream out, char type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(type);
        out.writeShort(data.length);
        out.write(data);
    }

    private void serve(Socket socket) {
        String number = null;
        byte[] type = new byte[1];
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                read(in, type);
                if (type[0] == 'I') {
                    StringBuilder digits = new StringBuilder();
                    for (int i = 0; i < 12; i++) {
                        digits.append(random.nextInt(10));
                    }
                    number = digits.toString();
                    mailbox.put(number, new byte[0][]);
                    write(out, 'S', "SC200");
                    write(out, 'N', number);
                } else if (type[0] == 'F') {
                    byte[][] sent = number == null ? null : mailbox.get(number);
                    if (sent == null || sent.length == 0) {
                        write(out, 'S', "PT118|nothing exported under this number yet");
                    } else {
                        mailbox.remove(number);
                        write(out, 'S', sent[0][0] == 'K' ? "SC203" : "SC201");
                        out.writeByte(sent[0][0]);
                        out.writeShort(sent[1].length);
                        out.write(sent[1]);
                    }
                } else if (type[0] == 'E') {
                    String wanted = new String(read(in, type), StandardCharsets.US_ASCII);
                    byte[] kind = new byte[1];
                    byte[] data = read(in, kind);
                    if (!mailbox.containsKey(wanted)) {
                        write(out, 'S', "PT117|no import is waiting for this number");
                    } else {
                        mailbox.put(wanted, new byte[][] {kind, data});
                        write(out, 'S', "SC202");
                    }
                } else {
                    write(out, 'S', "PT100|unknown request");
                }
                out.flush();
            }
        } catch (EOFException end) {
            // the device closed the session
        } catch (IOException e) {
            // the device went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
