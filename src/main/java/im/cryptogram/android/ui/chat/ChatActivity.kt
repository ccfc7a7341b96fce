/*
 * Shows one chat: the message history in a bottom-anchored RecyclerView, a toolbar with the
 * contact's name, status and avatar, and inputs for text and photos. User actions go to a
 * presenter built from the launching intent's "contactId" extra. The presenter calls back through
 * the ChatMessagesView methods to fill the list and the toolbar. Whenever the list settles, lays
 * out or gets new items while the activity is resumed, each visible own message below STATUS_SENT
 * is passed to the presenter.
 */
package im.cryptogram.android.ui.chat

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import de.hdodenhof.circleimageview.CircleImageView
import im.cryptogram.android.R
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.ui.DebugLog
import im.cryptogram.android.ui.base.BasePresenterActivity
import im.cryptogram.android.ui.base.PresenterFactory
import im.cryptogram.android.ui.base.findViewById
import im.cryptogram.android.ui.misc.PhotoPickerHelper
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.misc.dialog.ConfirmDialog
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.Message2
import im.cryptogram.android.ui.profile.ProfileActivity

@Suppress("DEPRECATION")
class ChatActivity : BasePresenterActivity<ChatView, ChatMessagesView>(), ChatMessagesView {
    private var photoPicker: PhotoPickerHelper? = null

    /**
     * Looked up on first use, and that first use must come after setContentView in onCreate.
     */
    private val chatList by lazy { findViewById<RecyclerView>(R.id.chat_list_history) }
    private val chatAdapter by lazy { ChatAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_chat))
        supportActionBar?.let { it.setDisplayHomeAsUpEnabled(true) }

        // The picker's callbacks send a picked image's bytes and file name to the presenter, or
        // show a toast on error.
        photoPicker = PhotoPickerHelper(this)
        photoPicker?.let {
            it.setOnImageReady { _, bytes, fileName ->
                presenter?.sendAttachment(bytes, fileName)
            }
            it.setOnError {
                Toast.makeText(this, R.string.err_unknown, Toast.LENGTH_SHORT).show()
            }
        }

        // Build message list
        chatList.adapter = chatAdapter
        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Anchors content to the bottom, so a short history fills the list from the bottom up.
        llm.setStackFromEnd(true)
        chatList.layoutManager = llm
        chatList.setHasFixedSize(true)

        val markReadOnScroll = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs only once scrolling has fully stopped and never while the list is empty, so
                // a single fling triggers one pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !chatAdapter.isEmpty) {
                    markVisibleMessagesRead()
                }
            }
        }
        chatList.addOnScrollListener(markReadOnScroll)

        chatList.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // Mark newly displayed messages read once the list is idle
            if (chatList.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                markVisibleMessagesRead()
            }
        }

        findViewById<ImageButton>(R.id.chat_btn_sent).setOnClickListener {
            // Whatever the field holds is passed on, and then the field is cleared.
            val message: String = findViewById<EditText>(R.id.chat_edit_message).text.toString()
            presenter?.sendText(message)
            findViewById<EditText>(R.id.chat_edit_message).setText(null)
        }

        findViewById<ImageButton>(R.id.chat_btn_photo).setOnClickListener {
            photoPicker?.showPhotoSourceDialog()
        }

        val profileOpenListener = android.view.View.OnClickListener {
            val profileIntent = Intent(this@ChatActivity, ProfileActivity::class.java)
            // The presenter's current chat is passed to ProfileActivity under the "profile" extra.
            // The value is null while no presenter is attached.
            profileIntent.putExtra("profile", presenter?.getChat())
            startActivity(profileIntent)
        }

        findViewById<LinearLayout>(R.id.toolbar_chat_layout).setOnClickListener(profileOpenListener)

        findViewById<EditText>(R.id.chat_edit_message)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // True when characters are inserted at the start of the text. For example,
                        // typing the first letter into an empty field gives start 0 and count 1,
                        // which calls showProgress, while typing a letter at index 5 does not.
                        if (start == 0 && count > 0) {
                            presenter?.showProgress()
                        }
                    }
                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the picker can handle the activities it started.
        photoPicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // By now super.onResume has set the resumed flag, so this pass is not skipped.
        markVisibleMessagesRead()
    }

    override fun onPresenterAttached() {
        // Runs after every presenter attach, so history is requested again on each attach.
        presenter?.getHistory(1)
    }

    override fun createPresenterFactory(): PresenterFactory<ChatView> {
        return object : PresenterFactory<ChatView> {
            override fun createPresenter(): ChatView {
                // Read only when the loader needs a new presenter; getStringExtra gives null if
                // the extra is absent.
                val chatId = intent.getStringExtra("contactId")
                return ChatPresenterImpl(chatId)
            }
        }
    }

    override fun showEmpty() {
        chatAdapter.clear()
        chatAdapter.notifyDataSetChanged()
    }

    /* Dialog functions */
    override fun addDialog(name: String, lastSeen: String, avatar: ByteArray) {
        findViewById<TextView>(R.id.toolbar_chat_username).text = name
        findViewById<TextView>(R.id.toolbar_chat_status).text = lastSeen
        val avatarView = findViewById<CircleImageView>(R.id.toolbar_chat_avatar)
        ViewUtils.loadImage(avatarView, avatar, R.drawable.pic_dlg_guy_fawkes)
    }

    override fun showItems(items: List<Item>) {
        // Captured before adding, so only the first batch into an empty list jumps to the bottom.
        // For example, adding 20 items to an empty adapter scrolls to index 19.
        val wasEmpty: Boolean = chatAdapter.isEmpty
        chatAdapter.addItems(items)
        chatAdapter.notifyDataSetChanged()
        if (wasEmpty) {
            chatList.scrollToPosition(chatAdapter.itemCount - 1)
            chatList.smoothScrollToPosition(chatAdapter.itemCount - 1)
        }
        // New items hide the typing indicator that refresh shows.
        findViewById<ProgressBar>(R.id.chat_indicator_typing).visibility = View.GONE
        markVisibleMessagesRead()
    }

    override fun refresh() {
        findViewById<TextView>(R.id.toolbar_chat_status).text = getString(R.string.common_online)
        // Each call posts its own delayed hide. So after calls at 0 s and 3 s, the indicator
        // disappears at 4 s, one second after the second call.
        findViewById<ProgressBar>(R.id.chat_indicator_typing).visibility = View.VISIBLE
        // Typing more/less 4 secs
        findViewById<ProgressBar>(R.id.chat_indicator_typing).postDelayed({
            findViewById<ProgressBar>(R.id.chat_indicator_typing).visibility = View.GONE
        }, 4000)
    }

    override fun showContent() {

    }

    override fun showPlaceholder() {

    }

    private fun showClearChatDialog() {
        val dlg = ConfirmDialog.FACTORY.newInstance(
                this, R.string.chat_dialog_clear_title, R.string.common_warning_undone, 0)
        // The result callback calls hideProgress on the presenter.
        dlg.setResultCallback {
            presenter?.hideProgress()
        }
        dlg.show(supportFragmentManager, "confirmClearDialog")
    }

    private fun showRemoveChatDialog() {
        // The title uses the chat's displayName, or "this contact" when the presenter or its chat
        // is missing.
        val dlg = ConfirmDialog.FACTORY.newInstance(getString(
                R.string.chat_dialog_remove_title, presenter?.getChat()?.displayName
                ?: "this contact"), getString(R.string.common_warning_undone), null)
        dlg.setResultCallback {
            presenter?.scrollToBottom()
        }
        dlg.show(supportFragmentManager, "confirmRemoveDialog")
    }

    override fun addMessage(model: Message2) {
        val llm = chatList.layoutManager as LinearLayoutManager
        // Decided before the item is added. Messages from others always scroll. Own messages
        // scroll only when findLastVisibleItemPosition() equals the old last index.
        val isScroll = !model.isOwn || llm.findLastVisibleItemPosition() == chatAdapter.itemCount - 1
        chatAdapter.addItem(model)
        chatAdapter.notifyDataSetChanged()
        if (isScroll) {
            chatList.smoothScrollToPosition(chatAdapter.itemCount - 1)
        }
        findViewById<ProgressBar>(R.id.chat_indicator_typing).visibility = View.GONE

        markVisibleMessagesRead()
    }

    override fun updateMessage(message: Message2) {
        // indexOfFirst gives -1 when no Message2 has this id. Only a Message2 found at that index
        // is updated, and only its position is copied before that one row is rebound.
        val messagePosition = chatAdapter.items.indexOfFirst { it is Message2 && it.id == message.id }
        val item = chatAdapter.getItemOrNull(messagePosition) as? Message2
        if (item != null) {
            item.position = message.position
            chatAdapter.notifyItemChanged(messagePosition)
        }
    }

    private fun markVisibleMessagesRead() {
        // Does nothing unless the activity is resumed, so scroll and layout events while paused
        // pass nothing to the presenter.
        if (isResumed) {
            val firstVisiblePosition = (chatList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Uses the last completely visible row, so a message cut off at the bottom is left out
            // until it is fully shown.
            val lastVisiblePosition = (chatList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

            // Returns when there is no visible row, or no fully visible row at or after the first.
            // For example, first 3 and last -1 returns, while first 3 and last 7 covers rows 3 to
            // 7.
            if (!(firstVisiblePosition >= 0 && lastVisiblePosition - firstVisiblePosition >= 0)) {
                return
            }

            val visibleItemPositions = firstVisiblePosition..lastVisiblePosition

            // Null lookups and non-message items drop out in filterIsInstance. Only own messages
            // whose position is below Message.STATUS_SENT remain, and each of their ids goes to
            // setChatId in turn.
            val unreadOwnMessages: List<Message2> = visibleItemPositions
                    .map { chatAdapter.getItemOrNull(it) }
                    .filterIsInstance(Message2::class.java)
                    .filter { it.isOwn && it.position < Message.STATUS_SENT }
                    .toList()

            unreadOwnMessages.forEach {
                presenter?.setChatId(it.id)
            }
        }
    }

    override fun checkLock() {
        // Adds the "contactId" extra to the log entry made on each onStart.
        val chatId = intent.getStringExtra("contactId")
        DebugLog.INSTANCE.log(this, chatId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_clear_chat -> {
                showClearChatDialog(); true
            }
            R.id.action_remove_chat -> {
                showRemoveChatDialog(); true
            }
            android.R.id.home -> {
                // The up arrow, which onCreate enables, just finishes this activity.
                finish(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
