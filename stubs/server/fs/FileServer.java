package server.fs;

import aero.panasonic.inflight.services.data.fs.net.TcpCommunicator;
import aero.panasonic.inflight.services.data.fs.net.UdpCommunicator;
import aero.panasonic.inflight.services.utils.HostNameManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the aircraft's file server, its event stream (FileServerEventManager's
 * communicators), on the address that HostNameManager's file server host resolves to (stubs/hosts):
 * TCP port TcpCommunicator.PORT sends each event as a line of JSON to every connected client; UDP port
 * UdpCommunicator.PORT takes a datagram as a subscription and sends each event as a datagram to every
 * subscriber. send and sendDatagram are the aircraft's events; each waits up to 10 s for a client.
 * start() is cheap and starts it once.
 */
public final class FileServer {

    private static FileServer server;

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Set<SocketAddress> subscribers = ConcurrentHashMap.newKeySet();

    private FileServer() throws IOException {
        InetAddress address = InetAddress.getByName(HostNameManager.getFileServerHostName());
        tcp = new ServerSocket(TcpCommunicator.PORT, 0, address);
        udp = new DatagramSocket(new InetSocketAddress(address, UdpCommunicator.PORT));
        daemon(() -> {
            while (true) {
                clients.add(tcp.accept());
            }
        });
        daemon(() -> {
            while (true) {
                DatagramPacket subscription = new DatagramPacket(new byte[1], 1);
                udp.receive(subscription);
                subscribers.add(subscription.getSocketAddress());
            }
        });
    }

    public static synchronized FileServer start() throws IOException {
        if (server == null) {
            server = new FileServer();
        }
        return server;
    }

    /** Sends the event, a JSON object, to the clients of the TCP stream. */
    public void send(String event) throws IOException, InterruptedException {
        await(clients);
        for (Socket client : clients) {
            try {
                client.getOutputStream().write((event + "\n").getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    /** Sends the event, a JSON object, to the UDP subscribers. */
    public void sendDatagram(String event) throws IOException, InterruptedException {
        await(subscribers);
        byte[] bytes = event.getBytes(StandardCharsets.UTF_8);
        for (SocketAddress subscriber : subscribers) {
            udp.send(new DatagramPacket(bytes, bytes.length, subscriber));
        }
    }

    private static void await(Collection<?> peers) throws InterruptedException {
        for (int i = 0; i < 1000 && peers.isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    private interface Loop {
        void run() throws IOException;
    }

    private static void daemon(Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // the server's socket is gone
            }
        }, "file-server");
        thread.setDaemon(true);
        thread.start();
    }
}
