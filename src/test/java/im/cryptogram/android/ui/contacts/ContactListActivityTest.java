/*
 * Exercises the contact list end to end through the real sign-in flow and the test server. Each
 * test resets the server, the sign-in and the database, presses Start on the splash screen, and
 * builds the contact list from the intent the splash started. Every controller is recorded in
 * started so that tearDown destroys it. Rows are read from a RecyclerView laid out by hand, and
 * other users are ProtocolPeer clients registered under a username. The tests cover stored
 * contacts and their states, connection loss, sharing, the first-run username dialog, search, and
 * sending, receiving and answering contact requests.
 */
package im.cryptogram.android.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.cryptogram.android.R;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.WebSocketManager2;
import im.cryptogram.android.data.network.events.SuccessResult;
import im.cryptogram.android.data.network.model.MessagePayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.ProfileGetRequest;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.data.repository.MessageRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.SplashActivity;
import im.cryptogram.android.ui.chat.ChatActivity;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Before
    public void setUp() {
        // In this order the steps leave no signed-in user and an empty database, so each test
        // builds its state from nothing.
        Stand.server();
        Stand.signOut();
        Stand.freshDatabase();
    }

    /**
     * Controllers of every activity a test built, in creation order. The field is static so the
     * static helpers can add to it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroys this test's activities, so that their presenters stop listening to MessageHub. */
    @After
    public void tearDown() {
        destroyStarted();
    }

    /**
     * Public and static so other test classes can clean up the same list. Each controller is
     * paused, stopped and destroyed in lifecycle order, and the list is emptied so no controller
     * is destroyed twice.
     */
    public static void destroyStarted() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Signs in through the start screen's Start and opens the contact list it starts. */
    public static ContactListActivity signIn(boolean firstRun) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        started.add(controller);
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.start_btn).performClick();
        // Sign-in goes over the network, so the test polls until the splash has started its next
        // activity. Peek leaves the intent in place for the get that follows.
        Stand.until("contacts opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        // Set after sign-in and before the list is built, so the new list sees the value the test
        // chose.
        PreferenceStore.INSTANCE.setFirstRun(firstRun);
        ActivityController<ContactListActivity> contacts = Robolectric.buildActivity(ContactListActivity.class, next);
        started.add(contacts);
        // setup drives the activity through create, start and resume, so the list is on screen
        // when it is returned.
        return contacts.setup().get();
    }

    static RecyclerView list(ContactListActivity activity) {
        return laidOut(activity, R.id.contacts_list);
    }

    static RecyclerView laidOut(ContactListActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measuring with spec 0 (unspecified) and laying out at 480 by 2000 px makes the
        // RecyclerView create child views for its rows. 2000 px leaves room for every row these
        // tests produce.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static UserProfile profile(String id, String username) {
        UserProfile profile = new UserProfile();
        profile.setId(id);
        profile.setUsername(username);
        return profile;
    }

    static void refresh(ContactListActivity activity) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.contacts_list_refresh);
        // The refresh listener is a private field, so it is read by reflection, which triggers a
        // refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** The row whose name is this, or null. */
    static View row(ContactListActivity activity, String name) {
        // Searches only the children laid out now, so a row outside the 2000 px layout would not
        // be found.
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.contact_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listShowsStoredContactsOnRefreshAndFollowsConnection() throws Exception {
        ContactListActivity activity = signIn(false);
        View empty = activity.findViewById(R.id.contacts_empty_view);
        Stand.until("placeholder", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_empty_btn).getVisibility());
        View offline = activity.findViewById(R.id.toolbar_offline_label);
        assertEquals(View.GONE, offline.getVisibility());

        byte[] key = new byte[32];
        // These repository calls write straight to the database, and the list shows them only
        // after the refresh below.
        ContactRepository contacts = ContactRepository.instance;
        // Three kinds of entry are made. One saved with a profile only shows as an incoming
        // request. One created shows as a sent request. One saved with a profile plus a stored
        // contact key becomes a chat row.
        contacts.saveContactWithProfile("r1", key, profile("r1", "asker"));
        contacts.createContact("s1", profile("s1", "asked"));
        for (String id : new String[] {"m1", "u1"}) {
            contacts.saveContactWithProfile(id, key, profile(id, id.equals("m1") ? "writer" : "reader"));
            contacts.saveContactKey(id, key);
        }
        MessagePayload in = new MessagePayload();
        in.setMsgType("text");
        in.setMsgBody("hi there".getBytes("UTF-8"));
        // Receiving a message from u1 under packet id p1 gives the reader row its last text and an
        // unread count of 1.
        MessageRepository.INSTANCE.receiveMessage("p1", "u1", in);

        refresh(activity);
        // Four rows, one per contact, confirm that the refresh loaded every entry.
        Stand.until("four rows", () -> list(activity).getChildCount() == 4);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Incoming contact request", text(row(activity, "asker"), R.id.contact_msg));
        assertEquals("Contact request sent", text(row(activity, "asked"), R.id.contact_msg));
        assertEquals("hi there", text(row(activity, "reader"), R.id.contact_msg));
        assertEquals("1", text(row(activity, "reader"), R.id.contact_unread_msg_count));
        // Sent after the list is shown, so the writer row must update on its own and prefix the
        // app user's message with Me:.
        MessageRepository.INSTANCE.sendTextMessage("m1", "hello");
        Stand.until("own message", () -> "Me: hello".equals(text(row(activity, "writer"), R.id.contact_msg)));
        // The time column must show two-digit hours and minutes for this just-sent message.
        assertTrue(text(row(activity, "writer"), R.id.contact_time).matches("\\d\\d:\\d\\d"));

        // The server goes away without a close frame.
        for (org.java_websocket.WebSocket connection : Stand.server().getConnections()) {
            // 1006 is the WebSocket status for abnormal closure; closeConnection drops the socket
            // without the closing handshake.
            connection.closeConnection(1006, "gone");
        }
        Stand.until("offline label", () -> offline.getVisibility() == View.VISIBLE);
        // After this refresh the offline label must hide again once the connection is back.
        refresh(activity);
        Stand.until("online again", () -> offline.getVisibility() == View.GONE);
    }

    @Test
    public void emptyStateSharesTheApp() {
        ContactListActivity activity = signIn(false);
        Stand.until("placeholder", () -> activity.findViewById(R.id.contacts_empty_view).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.contacts_empty_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.common_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firstRunDialogSetsTheUsername() {
        // A peer registers takenname first, so the app's later attempt with that name is refused
        // by the server.
        ProtocolPeer peer = peerNamed("takenname");
        ContactListActivity activity = signIn(true);
        Dialog dialog = shown(activity, "firstRunDialog");
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        View submit = dialog.findViewById(R.id.dialog_positive_btn);

        submit.performClick();
        // An empty name is refused on the device. The toast is already set when the click returns,
        // so no wait is needed.
        assertEquals(activity.getString(R.string.err_username_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("takenname");
        submit.performClick();
        // The refusal comes from the server, so the test waits for it; the dialog must stay open
        // for another try.
        Stand.until("refused", () -> activity.getString(R.string.err_username_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        edit.setText("freshname");
        submit.performClick();
        Stand.until("dialog closed", () -> activity.getSupportFragmentManager().findFragmentByTag("firstRunDialog") == null);
        // Reads the app user's profile back from the server through the peer, which shows that the
        // server stored the new name.
        UserProfile mine = (UserProfile) peer.request(new ProfileGetRequest(PreferenceStore.INSTANCE.getUserId()),
                MessageType.PROFILE_GET_REQ).getPayload();
        assertEquals("freshname", mine.getUsername());

        // Cancelled before the server refuses, the dialog drops the refusal that comes later.
        PreferenceStore.INSTANCE.setFirstRun(true);
        ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class);
        started.add(controller);
        ContactListActivity again = controller.setup().get();
        Dialog second = shown(again, "firstRunDialog");
        ((EditText) second.findViewById(R.id.dialog_edit)).setText("takenname");
        AtomicBoolean refused = new AtomicBoolean();
        // Watches the event bus for the server's ERROR packet, so the test knows when the refusal
        // has arrived even though no dialog is left to show it.
        Subscription watch = WebSocketManager2.INSTANCE.getEventBus().subscribe(e -> {
            if (e instanceof SuccessResult && MessageType.ERROR.getTitle().equals(((SuccessResult) e).getPacket().getType())) {
                refused.set(true);
            }
        });
        List<Throwable> crashes = new ArrayList<>();
        // Collects any exception thrown on this thread while the late refusal is handled; the list
        // must stay empty.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Submitting and then cancelling at once closes the dialog before the server's refusal
            // can arrive.
            second.findViewById(R.id.dialog_positive_btn).performClick();
            second.findViewById(R.id.dialog_negative_btn).performClick();
            Stand.until("refusal came", refused::get);
            long end = System.currentTimeMillis() + 300; // the dialog's own handler runs right after this one
            Stand.until("refusal handled", () -> System.currentTimeMillis() > end);
        } finally {
            // Unsubscribing and clearing the handler in finally keeps both from outliving the test
            // when a wait fails.
            watch.unsubscribe();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), crashes);
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("firstRunDialog"));
        peer.close();
    }

    static ProtocolPeer peerNamed(String username) {
        ProtocolPeer peer = Stand.peer();
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.setUsername(username);
        // Keeps the server's returned profile on the peer, so tests can pass it to createContact.
        peer.profile = (UserProfile) peer.request(request, MessageType.PROFILE_UPDATE_REQ).getPayload();
        return peer;
    }

    static void enter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Types the query, presses Enter and waits for one result row. */
    static RecyclerView search(ContactListActivity activity, String query) {
        EditText edit = (EditText) activity.findViewById(R.id.contacts_search_edit);
        edit.setText(query);
        enter(edit);
        // Waits for exactly one row, so the query must match a single user. The list is laid out
        // again on each poll, because rows exist only after layout.
        Stand.until("search results", () -> laidOut(activity, R.id.contacts_list_search).getChildCount() == 1);
        return laidOut(activity, R.id.contacts_list_search);
    }

    /** The dialog of the DialogFragment shown under this tag, once it is shown. */
    static Dialog shown(ContactListActivity activity, String tag) {
        Stand.until(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Reads the fragment again once the poll has found it, then takes its Dialog.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Accepts in the ContactRequestDialog shown under this tag. */
    static void accept(ContactListActivity activity, String tag) {
        shown(activity, tag).findViewById(R.id.dialog_positive_btn).performClick();
    }

    @Test
    public void searchListsWhatComesBackAndClearCloses() {
        // Registers findable on the server and disconnects at once; the search below still finds
        // the user.
        peerNamed("findable").close();
        ContactListActivity activity = signIn(false);
        View results = activity.findViewById(R.id.contacts_list_search);
        EditText edit = (EditText) activity.findViewById(R.id.contacts_search_edit);
        edit.setText("find");
        enter(edit);
        // Enter with the four-letter query leaves the results hidden; only the longer query below
        // shows them.
        assertEquals(View.GONE, results.getVisibility());

        RecyclerView found = search(activity, "findab");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("findable", text(found.getChildAt(0), R.id.contact_name));
        activity.findViewById(R.id.contact_search_clear).performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void acceptingAResultSendsARequest() throws Exception {
        ProtocolPeer peer = peerNamed("wanted");
        ContactListActivity activity = signIn(false);
        // Clicking the single result opens the dialog tagged contact, which accept then confirms.
        search(activity, "wanted").getChildAt(0).performClick();
        accept(activity, "contact");

        // The request that reaches the peer carries a 32-byte public key from the app.
        PublicKeyPayload sent = (PublicKeyPayload) peer.await(MessageType.CONTACT_REQUEST).getPayload();
        Stand.until("sent row", () -> row(activity, "wanted") != null);
        assertEquals("Contact request sent", text(row(activity, "wanted"), R.id.contact_msg));
        assertEquals(32, sent.getPublicKey().length);

        // A sent request with no answer yet only opens a dialog saying that chatting is not
        // possible.
        row(activity, "wanted").performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("You cannot chat with this contact yet", title.getText().toString());
        peer.close();
    }

    @Test
    public void incomingRequestIsShownAndAccepted() {
        ProtocolPeer peer = peerNamed("asking");
        ContactListActivity activity = signIn(false);
        peer.send(new PublicKeyPayload(new byte[32]), MessageType.CONTACT_REQUEST, PreferenceStore.INSTANCE.getUserId(), "");
        Stand.until("received row", () -> row(activity, "asking") != null);
        assertEquals("Incoming contact request", text(row(activity, "asking"), R.id.contact_msg));

        row(activity, "asking").performClick();
        accept(activity, "requestDialog");
        PublicKeyPayload response = (PublicKeyPayload) peer.await(MessageType.CONTACT_RESPONSE).getPayload();
        assertEquals(32, response.getPublicKey().length);
        // Once accepted, the row becomes a chat whose message line reads ... because nothing has
        // been written yet.
        Stand.until("chat row", () -> "...".equals(text(row(activity, "asking"), R.id.contact_msg)));
        peer.close();
    }

    @Test
    public void responseTurnsTheSentRequestIntoAChat() {
        ProtocolPeer peer = peerNamed("answering");
        ContactListActivity activity = signIn(false);
        // createContact itself sends the request, which the peer awaits next.
        ContactRepository.instance.createContact(peer.id(), peer.profile);
        peer.await(MessageType.CONTACT_REQUEST);
        Stand.until("sent row", () -> row(activity, "answering") != null);

        // The response turns the sent-request row into a chat row.
        peer.send(new PublicKeyPayload(new byte[32]), MessageType.CONTACT_RESPONSE, PreferenceStore.INSTANCE.getUserId(), "");
        Stand.until("chat row", () -> "...".equals(text(row(activity, "answering"), R.id.contact_msg)));
        row(activity, "answering").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the peer's id under contactId, the same extra that
        // ChatTestBase uses to open chats.
        assertEquals(peer.id(), chat.getStringExtra("contactId"));
        peer.close();
    }

    /** The username that the request dialog shows. */
    static String requestName(ContactListActivity activity) {
        return ((TextView) shown(activity, "requestDialog").findViewById(R.id.dialog_request_username)).getText().toString();
    }

    @Test
    public void eachRowOpensItsOwnContactAndAnImageReadsAttachment() {
        ProtocolPeer first = peerNamed("first");
        ProtocolPeer second = peerNamed("second");
        ContactListActivity activity = signIn(false);
        String me = PreferenceStore.INSTANCE.getUserId();
        first.send(new PublicKeyPayload(new byte[32]), MessageType.CONTACT_REQUEST, me, "");
        Stand.until("first row", () -> row(activity, "first") != null);
        second.send(new PublicKeyPayload(new byte[32]), MessageType.CONTACT_REQUEST, me, "");
        Stand.until("second row", () -> row(activity, "second") != null);

        // Each click must open the request dialog for its own row, checked through the username it
        // shows.
        row(activity, "first").performClick();
        assertEquals("first", requestName(activity));
        accept(activity, "requestDialog");
        first.await(MessageType.CONTACT_RESPONSE);
        // Also waits for the first dialog to close, so the requestDialog found after the second
        // click cannot be the first one.
        Stand.until("chat row", () -> "...".equals(text(row(activity, "first"), R.id.contact_msg))
                && activity.getSupportFragmentManager().findFragmentByTag("requestDialog") == null);
        row(activity, "second").performClick();
        assertEquals("second", requestName(activity));

        // An image sent with a file path makes the row show Me: <attachment> instead of text.
        MessageRepository.INSTANCE.sendImageMessage(first.id(), new byte[] {1}, "/sent.jpg");
        Stand.until("image row", () -> "Me: <attachment>".equals(text(row(activity, "first"), R.id.contact_msg)));
        first.close();
        second.close();
    }
}
