/*
 * Wraps one nv-websocket-client socket to a single host, used to send and receive binary frames.
 * The constructor builds the socket with a User-Agent header and an EventListener, and installs
 * no-op callbacks that the setters later replace. EventListener forwards library events to
 * whichever callbacks are set when the event arrives, so setters may be called before or after
 * connect(). connect() starts the first handshake, and reconnect() swaps in a new socket. send(),
 * isOpen() and disconnect() always act on whichever socket the field currently holds.
 */
package im.cryptogram.android.data.network;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.os.Build;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import timber.log.Timber;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class WebSocketConnection {

    private final String userAgent;
    private int timeout;

    /**
     * Replaced by reconnect(), so methods must read this field each time rather than keep their
     * own reference to the socket.
     */
    private WebSocket socket;
    private Function0<Unit> onConnected;
    private Function1<? super byte[], Unit> onMessage;
    private Function1<? super WebSocketException, Unit> onError;
    private Function1<? super Boolean, Unit> onDisconnected;

    public WebSocketConnection(String host) {
        Intrinsics.checkParameterIsNotNull(host, "host");

        // Device description in the form "(manufacturer model; Android release)", appended to the
        // fixed client string below.
        String deviceInfo = "(" + Build.MANUFACTURER + " " + Build.MODEL + "; " + "Android " + Build.VERSION.RELEASE + ")";
        userAgent = "Cryptogram Android v1.0.4 " + deviceInfo;

        try {
            // Creating the socket only parses the host and builds the object; no network traffic
            // happens until connectAsynchronously.
            socket = new WebSocketFactory()
                    .setConnectionTimeout(timeout)
                    .createSocket(host)
                    .addHeader("User-Agent", userAgent)
                    .addListener(new EventListener());
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the constructor needs no throws clause.
            throw sneakyThrow(e);
        }

        // No-op defaults let EventListener invoke every callback without null checks, even for
        // events that arrive before any setter has run.
        onConnected = () -> Unit.INSTANCE;

        onMessage = (it) -> {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return Unit.INSTANCE;
        };

        onError = (it) -> {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return Unit.INSTANCE;
        };

        onDisconnected = (it) -> Unit.INSTANCE;
    }

    public final void connect() {
        final WebSocketState state = socket.getState();

        switch (state) {
            // A new socket can be opened directly; the handshake runs on a background thread, and
            // success or failure arrives through EventListener.
            case CREATED:
                socket.connectAsynchronously();
                break;
            // A closed WebSocket cannot connect again, so reconnect() builds a replacement
            // instead.
            case CLOSED:
                reconnect();
                break;
            // CONNECTING, OPEN or CLOSING means an attempt is already under way or ending, so the
            // state is only logged.
            default:
                Timber.d("connection.state = " + socket.getState().name(), new Object[0]);
                break;
        }
    }

    public final void setOnConnected(Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");

        onConnected = f;
    }

    public final void setOnMessage(Function1<? super byte[], Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");

        onMessage = f;
    }

    public final void send(byte[] bytes) {
        Intrinsics.checkParameterIsNotNull(bytes, "bytes");

        // Sending while not open fails at once with an unchecked WebSocketException rather than
        // holding the frame for later.
        if (!isOpen()) {
            throw sneakyThrow(new WebSocketException(WebSocketError.NO_MORE_FRAME, "Cannot send a message"));
        } else {
            socket.sendBinary(bytes);
        }
    }

    public final void disconnect() {
        socket.disconnect();
    }

    public final void setOnError(Function1<? super WebSocketException, Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");

        this.onError = f;
    }

    public final void reconnect() {
        try {
            // recreate() gives a new socket with the same settings, headers and listeners.
            // connectAsynchronously returns that same new socket, which then replaces the field.
            socket = socket.recreate().connectAsynchronously();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final void setOnDisconnected(Function1<? super Boolean, Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");

        this.onDisconnected = f;
    }

    public final boolean isOpen() {
        return socket.isOpen();
    }

    // Throws a checked exception without declaring it in the signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original exception escapes unchanged. The
        // RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Inner class, so each handler reads the enclosing instance's current callback fields. The
     * library calls these handlers on its own threads.
     */
    public final class EventListener extends WebSocketAdapter {

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            Intrinsics.checkParameterIsNotNull(websocket, "websocket");

            Timber.d("WS___onDisconnected", new Object[0]);
            // WebSocketManager reconnects when closedByServer is true and completes its stream
            // otherwise.
            onDisconnected.invoke(closedByServer);
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException cause) {
            // Only logged; no registered callback runs from this handler.
            Timber.d("WS___onConnectError", new Object[0]);
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            Intrinsics.checkParameterIsNotNull(websocket, "websocket");
            Intrinsics.checkParameterIsNotNull(headers, "headers");

            Timber.d("WS___onConnected", new Object[0]);
            onConnected.invoke();
        }

        @Override
        public void onError(WebSocket websocket, WebSocketException cause) {
            Intrinsics.checkParameterIsNotNull(websocket, "websocket");
            Intrinsics.checkParameterIsNotNull(cause, "cause");

            Timber.d("WS___onError: " + cause.getError().name(), new Object[0]);
            // Passes the library's exception unchanged to the registered error callback.
            onError.invoke(cause);
        }

        @Override
        public void onBinaryMessage(WebSocket websocket, byte[] binary) {
            Intrinsics.checkParameterIsNotNull(websocket, "websocket");
            Intrinsics.checkParameterIsNotNull(binary, "binary");

            // Only binary frames reach onMessage; WebSocketAdapter's default text handler does
            // nothing.
            onMessage.invoke(binary);
        }

        @Override
        public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) {
            // This handler and the ones below only log.
            Timber.d("WS___onMessageError", new Object[0]);
        }

        @Override
        public void onUnexpectedError(WebSocket websocket, WebSocketException cause) {
            Timber.d("WS___onUnexpectedError", new Object[0]);
        }

        @Override
        public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            Timber.d("WS___onFrameError", new Object[0]);
        }

        @Override
        public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            Timber.d("WS___onSendError", new Object[0]);
        }
    }
}
