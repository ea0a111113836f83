/*
 * Checks that the map image stream, once enabled on a host and port, writes each received UDP
 * datagram to a file and passes that file's path to the image listener. It also checks that
 * channel mode stops this delivery.
 */
package aero.panasonic.inflight.services.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageStreamTest {

    @Test
    public void eachImageOfTheStreamJoinedReachesTheListenerAsAFile() throws Exception {
        BlockingQueue<String> files = new LinkedBlockingQueue<>();
        ImageStream stream = ImageStream.getInstance();
        stream.setImageListener(files::add);
        InetAddress address = InetAddress.getByName("localhost");
        // Binding port 0 gets a free port from the system. The socket is closed again so the
        // stream can bind that port itself.
        int port;
        try (DatagramSocket free = new DatagramSocket(0, address)) {
            port = free.getLocalPort();
        }
        stream.enableStream(true, address.getHostAddress(), port);
        byte[] image = "a map image".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket sender = new DatagramSocket()) {
            sender.send(new DatagramPacket(image, image.length, address, port));
        }
        // Waits up to 5 seconds for the listener, then requires the file to hold exactly the
        // datagram's bytes.
        String file = files.poll(5, TimeUnit.SECONDS);
        assertNotNull(file);
        assertArrayEquals(image, Files.readAllBytes(Paths.get(file)));

        // The channel mode leaves the stream.
        stream.enableChannel(true, 2);
        try (DatagramSocket sender = new DatagramSocket()) {
            sender.send(new DatagramPacket(image, image.length, address, port));
        }
        // 300 ms without a file is taken as proof that nothing was delivered. Channel mode is
        // switched off afterwards because getInstance returns a shared stream.
        assertNull(files.poll(300, TimeUnit.MILLISECONDS));
        stream.enableChannel(false, 0);
    }
}
