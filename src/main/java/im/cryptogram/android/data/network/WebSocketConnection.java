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

import d.a.a_2;

import java.util.List;
import java.util.Map;

/**
 * Wraps a single WebSocket and forwards its events to callbacks that can be swapped at any time.
 * Each callback starts as a no-op, so events that arrive before a setter runs are dropped instead
 * of failing.
 */
public final class WebSocketConnection {

    private final String userAgent;
    private int timeout;

    private WebSocket socket;
    private Function0<Unit> onConnected;
    private Function1<? super byte[], Unit> onMessage;
    private Function1<? super WebSocketException, Unit> onError;
    private Function1<? super Boolean, Unit> onDisconnected;

    public WebSocketConnection(String host) {
        Intrinsics.b(host, "host");

        // Has the form "(MANUFACTURER MODEL; Android RELEASE)". For example, a device on Android
        // 13 ends in "; Android 13)".
        String deviceInfo = "(" + Build.MANUFACTURER + " " + Build.MODEL + "; " + "Android " + Build.VERSION.RELEASE + ")";
        userAgent = "Cryptogram Android v1.0.4 " + deviceInfo;

        socket = new WebSocketFactory()
                .a(timeout)
                .a(host)
                .a("User-Agent", userAgent)
                .a(new EventListener());

        onConnected = () -> Unit.INSTANCE;

        onMessage = (it) -> {
            Intrinsics.b(it, "it");
            return Unit.INSTANCE;
        };

        onError = (it) -> {
            Intrinsics.b(it, "it");
            return Unit.INSTANCE;
        };

        onDisconnected = (it) -> Unit.INSTANCE;
    }

    /**
     * Only a fresh or closed socket starts a connection. Connecting, open and closing states are
     * only logged, so a repeated call never starts a second handshake.
     */
    public final void connect() {
        final WebSocketState state = socket.b();

        switch (state) {
            case CREATED:
                socket.o();
                break;
            // A socket cannot be connected twice, so a closed one goes through reconnect, which
            // replaces the socket field.
            case CLOSED:
                reconnect();
                break;
            default:
                a_2.a("connection.state = " + socket.b().name(), new Object[0]);
                break;
        }
    }

    public final void setOnConnected(Function0<Unit> f) {
        Intrinsics.b(f, "f");

        onConnected = f;
    }

    public final void setOnMessage(Function1<? super byte[], Unit> f) {
        Intrinsics.b(f, "f");

        onMessage = f;
    }

    /**
     * Throws WebSocketException when the socket isn't open, even though the signature does not
     * declare it. Callers that want to recover must catch it explicitly.
     */
    public final void send(byte[] bytes) {
        Intrinsics.b(bytes, "bytes");

        if (!isOpen()) {
            // sneakyThrow never returns. The throw keyword here only tells the compiler that this
            // branch ends.
            throw sneakyThrow(new WebSocketException(WebSocketError.NO_MORE_FRAME, "Cannot send a message"));
        } else {
            socket.a(bytes);
        }
    }

    public final void disconnect() {
        socket.p();
    }

    public final void setOnError(Function1<? super WebSocketException, Unit> f) {
        Intrinsics.b(f, "f");

        this.onError = f;
    }

    /**
     * After this, isOpen, send and disconnect act on the new socket.
     */
    public final void reconnect() {
        socket = socket.a().o();
    }

    public final void setOnDisconnected(Function1<? super Boolean, Unit> f) {
        Intrinsics.b(f, "f");

        this.onDisconnected = f;
    }

    public final boolean isOpen() {
        return socket.c();
    }

    // Throws a checked exception without declaring it in the signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the checked exception leaves unwrapped.
        throw (T) thrown;
    }

    public final class EventListener extends WebSocketAdapter {

        @Override
        public void a(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            Intrinsics.b(websocket, "websocket");
            Intrinsics.b(serverCloseFrame, "serverCloseFrame");
            Intrinsics.b(clientCloseFrame, "clientCloseFrame");

            a_2.a("WS___onDisconnected", new Object[0]);
            // closedByServer is passed on unchanged. WebSocketManager reconnects on true and
            // completes its stream on false.
            onDisconnected.a(closedByServer);
        }

        @Override
        public void a(WebSocket websocket, WebSocketException cause) {
            a_2.a("WS___onConnectError", new Object[0]);
        }

        @Override
        public void a(WebSocket websocket, Map<String, List<String>> headers) {
            Intrinsics.b(websocket, "websocket");
            Intrinsics.b(headers, "headers");

            a_2.a("WS___onConnected", new Object[0]);
            onConnected.a();
        }

        @Override
        public void b(WebSocket websocket, WebSocketException cause) {
            Intrinsics.b(websocket, "websocket");
            Intrinsics.b(cause, "cause");

            a_2.a("WS___onError: " + cause.b().name(), new Object[0]);
            // Of the error hooks in this listener, only this one reaches onError; the others only
            // log.
            onError.a(cause);
        }

        @Override
        public void a(WebSocket websocket, byte[] binary) {
            Intrinsics.b(websocket, "websocket");
            Intrinsics.b(binary, "binary");

            onMessage.a(binary);
        }

        @Override
        public void a(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) {
            a_2.a("WS___onMessageError", new Object[0]);
        }

        @Override
        public void c(WebSocket websocket, WebSocketException cause) {
            a_2.a("WS___onUnexpectedError", new Object[0]);
        }

        @Override
        public void a(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            a_2.a("WS___onFrameError", new Object[0]);
        }

        @Override
        public void b(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            a_2.a("WS___onSendError", new Object[0]);
        }
    }
}
