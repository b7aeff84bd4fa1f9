/*
 * Relays data between a local socket and an SSH direct channel. A subclass supplies the channel,
 * write pushes bytes into it, and startForwarding starts a background thread that copies channel
 * output back to the socket. The channel must be set before write or startForwarding is called,
 * and close shuts only the channel, never the socket.
 */
package app.utils.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

import net.schmizz.sshj.connection.channel.direct.DirectConnection;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

public abstract class ChannelForwarder implements Closeable {

    protected Socket socket;

    protected DirectConnection channel;

    protected ChannelForwarder(Socket socket) {
        this.socket = socket;
    }

    protected void write(byte[] buf) throws IOException {
        channel.getOutputStream().write(buf);
        // Flushes after every buffer so the bytes reach the channel immediately instead of waiting
        // in a stream buffer.
        channel.getOutputStream().flush();
    }

    public void startForwarding() {
        new NamedThread(() -> {
            Logger.debug("Listening on channel: [{}]:{}"
                    , channel.getRemoteHost(), channel.getRemotePort());
            while (channel.isOpen()) {
                try {
                    byte[] bytes = new byte[65535];
                    int i = channel.getInputStream().read(bytes);
                    // A read of -1 means end of stream and stops the copy; any IOException also
                    // ends the thread, and so does the channel no longer being open.
                    if (i >= 0) {
                        socket.getOutputStream().write(bytes, 0, i);
                    } else {
                        Logger.debug("Received EOF");
                        break;
                    }
                } catch (IOException e) {
                    Logger.debug(e);
                    break;
                }
            }
            Logger.debug("chan2soc left loop");
        }, "chan2soc").start();
    }

    @Override
    public void close() throws IOException {
        if (channel!=null) {
            Logger.debug("Closing channel");
            channel.close();
            Logger.debug("Channel closed");
        }
    }
}
