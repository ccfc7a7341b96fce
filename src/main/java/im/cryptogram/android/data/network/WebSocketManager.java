/*
 * Turns a WebSocketConnection into an RxJava Observable of binary messages. Subscribing installs
 * callbacks on the connection and then connects. A close by the server triggers a reconnect, any
 * other close completes the stream, and an error terminates it. send() serializes writes on the
 * manager's monitor.
 */
package im.cryptogram.android.data.network;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import rx.Observable;

public final class WebSocketManager {

    private final Function0<Unit> onConnected;

    private final WebSocketConnection connection;

    public WebSocketManager(String host, Function0<Unit> onConnectedListener) {
        Intrinsics.checkParameterIsNotNull(host, "host");
        Intrinsics.checkParameterIsNotNull(onConnectedListener, "onConnectedListener");

        // Invoked after each successful connect, including connects made by reconnect().
        onConnected = onConnectedListener;

        connection = new WebSocketConnection(host);
    }

    public final void disconnect() {
        connection.disconnect();
    }

    public final void send(byte[] bytes) {
        Intrinsics.checkParameterIsNotNull(bytes, "bytes");

        // Locking on the manager makes concurrent send calls reach the socket one at a time.
        synchronized (this) {
            connection.send(bytes);
        }
    }

    public final boolean isOpen() {
        return connection.isOpen();
    }

    public final Observable<byte[]> observeMessages() {
        // Runs once per subscription. Each run overwrites the connection's callbacks, so only the
        // latest subscriber receives events.
        Observable<byte[]> observable = Observable.create((emitter) -> {
            connection.setOnConnected(() -> {
                onConnected.invoke();
                return Unit.INSTANCE;
            });

            connection.setOnMessage((it) -> {
                Intrinsics.checkParameterIsNotNull(it, "it");

                emitter.onNext(it);
                return Unit.INSTANCE;
            });

            connection.setOnError((it) -> {
                Intrinsics.checkParameterIsNotNull(it, "it");

                emitter.onError(it);
                return Unit.INSTANCE;
            });

            connection.setOnDisconnected((it) -> {
                if (it) {
                    // Closed by the server: a fresh socket is opened and the same subscriber keeps
                    // receiving.
                    connection.reconnect();
                } else {
                    // Closed from this side, for example after disconnect(), so the stream ends
                    // normally.
                    emitter.onCompleted();
                }
                return Unit.INSTANCE;
            });

            // Called last, so the callbacks are in place before any event can fire.
            connection.connect();
        });

        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create { subs…lient.connect()\n        }");
        return observable;
    }
}
