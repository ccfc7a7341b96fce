/*
 * Chat adapter: a DelegatingAdapter over Item with six view types, numbered 0 to 5 and read
 * through Companion getters, each bound to one delegate. Type 0 goes to a LoaderAdapter; keys 1 to
 * 5 map, in order, to the incoming message, outgoing message, incoming image, outgoing image and
 * date separator delegates.
 */
package im.cryptogram.android.ui.chat;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import im.cryptogram.android.ui.base.DelegatingAdapter;
import im.cryptogram.android.ui.chat.delegate.DateSeparatorDelegateAdapter;
import im.cryptogram.android.ui.chat.delegate.ImageIncomingDelegateAdapter;
import im.cryptogram.android.ui.chat.delegate.ImageOutcomingDelegateAdapter;
import im.cryptogram.android.ui.chat.delegate.MessageIncomingDelegateAdapter;
import im.cryptogram.android.ui.chat.delegate.MessageOutcomingDelegateAdapter;
import im.cryptogram.android.ui.misc.LoaderAdapter;
import im.cryptogram.android.ui.model.Item;

public final class ChatAdapter extends DelegatingAdapter<Item> {

    /**
     * Static view-type numbers, read through Companion; their values key the delegate map built in
     * the constructor.
     */
    private static final int typeMisc;
    private static int typeText;
    private static int typeSystem;
    private static int typeDate;
    private static int typeImage;
    private static int typeFile;

    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getTypeMisc() {
            return ChatAdapter.typeMisc;
        }

        public final int getTypeText() {
            return ChatAdapter.typeText;
        }

        public final int getTypeSystem() {
            return ChatAdapter.typeSystem;
        }

        public final int getTypeDate() {
            return ChatAdapter.typeDate;
        }

        public final int getTypeImage() {
            return ChatAdapter.typeImage;
        }

        public final int getTypeFile() {
            return ChatAdapter.typeFile;
        }
    }

    static {
        typeMisc = 0;
        typeText = 1;
        typeSystem = 2;
        typeDate = 3;
        typeImage = 4;
        typeFile = 5;

        // After Companion is built, typeText through typeFile get the same values 1 to 5 again, so
        // the final numbering stays 0 to 5.
        Companion = new Companion((DefaultConstructorMarker) null);
        typeText = 1;
        typeSystem = 2;
        typeDate = 3;
        typeImage = 4;
        typeFile = 5;
    }

    public ChatAdapter() {
        // Keys must stay distinct, since mapOf keeps only the last delegate given for a repeated
        // key; e.g. getTypeDate returns 3, which selects ImageIncomingDelegateAdapter.
        super((java.util.Map) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(Companion.getTypeMisc()), new LoaderAdapter()), TuplesKt.to(Integer.valueOf(Companion.getTypeText()), new MessageIncomingDelegateAdapter()), TuplesKt.to(Integer.valueOf(Companion.getTypeSystem()), new MessageOutcomingDelegateAdapter()), TuplesKt.to(Integer.valueOf(Companion.getTypeDate()), new ImageIncomingDelegateAdapter()), TuplesKt.to(Integer.valueOf(Companion.getTypeImage()), new ImageOutcomingDelegateAdapter()), TuplesKt.to(Integer.valueOf(Companion.getTypeFile()), new DateSeparatorDelegateAdapter())));
    }
}
