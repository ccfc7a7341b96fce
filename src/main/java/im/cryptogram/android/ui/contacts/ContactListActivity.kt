/*
 * Shows the user's contact list plus a user-search screen, and hands user actions to a
 * ContactsPresenter built by ContactsPresenterFactory. The presenter is asked for the list once it
 * attaches, and the view methods overridden here (showItems, addContact, showEmpty, showContent,
 * showPlaceholder and the search ones) fill ContactTabsAdapter and switch between the list, the
 * empty placeholder and the search list. Search results go into a separate SearchTabsAdapter whose
 * RecyclerView replaces the contact list while visible. Tapping a row opens a chat, a contact
 * request dialog or a notice, depending on the listener and the row.
 */
package im.cryptogram.android.ui.contacts

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import timber.log.Timber
import im.cryptogram.android.R
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.ui.DebugLog
import im.cryptogram.android.ui.QRScannerActivity
import im.cryptogram.android.ui.base.BasePresenterActivity
import im.cryptogram.android.ui.base.PresenterFactory
import im.cryptogram.android.ui.base.findViewById
import im.cryptogram.android.ui.chat.ChatActivity
import im.cryptogram.android.ui.misc.AvatarDividerDecoration
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.misc.dialog.ContactRequestDialog
import im.cryptogram.android.ui.misc.dialog.FillProfileDialog
import im.cryptogram.android.ui.model.Dialog2
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.LastMessageDialog
import im.cryptogram.android.ui.model.MessageDialog
import im.cryptogram.android.ui.model.ContactDialog
import im.cryptogram.android.ui.profile.ProfileActivity

/**
 * Screen whose presenter type is ContactListView and whose view callbacks are those of
 * ContactSearchView, which this activity implements itself.
 */
class ContactListActivity : BasePresenterActivity<ContactListView, ContactSearchView>(), ContactSearchView {

	/**
	 * Each view is looked up once, on first access, and then kept by lazy.
	 */
	private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar_main) }

	private val toolbarProfile by lazy { findViewById<ImageButton>(R.id.toolbar_profile_btn) }

	private val toolbarQr by lazy { findViewById<ImageButton>(R.id.toolbar_qr_btn) }

	private val toolbarOffline by lazy { findViewById<TextView>(R.id.toolbar_offline_label) }

	private val contactsSwipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.contacts_list_refresh) }

	private val contactsList by lazy { findViewById<RecyclerView>(R.id.contacts_list) }

	/**
	 * Built by a shared factory object instead of a lambda; the adapter is created on first use,
	 * normally when onCreate binds it to contactsList.
	 */
	private val contactsAdapter: ContactTabsAdapter by lazy(ContactsAdapterFactory)

	private val searchEdit by lazy { findViewById<EditText>(R.id.contacts_search_edit) }

	private val searchList by lazy { findViewById<RecyclerView>(R.id.contacts_list_search) }

	private val searchAdapter: SearchTabsAdapter by lazy(SearchAdapterFactory)

	private val searchClearBtn by lazy { findViewById<ImageView>(R.id.contact_search_clear) }

	private val searchProgress by lazy { findViewById<ProgressBar>(R.id.contacts_search_progress) }

	private val emptyView by lazy { findViewById<LinearLayout>(R.id.contacts_empty_view) }

	private val emptyBtn by lazy { findViewById<Button>(R.id.contacts_empty_btn) }

	override fun createPresenterFactory(): PresenterFactory<ContactListView> = ContactsPresenterFactory()

	override fun onPresenterAttached() {
		// false here, while the pull-to-refresh listener asks with true.
		presenter?.getContactList(false)
	}

	override fun showEmpty() {
		// Whole-list refresh, because every row is dropped at once.
		contactsAdapter.clear()
		contactsAdapter.notifyDataSetChanged()
	}

	override fun addContact(item: Dialog2) {
		// New contacts go to the top, so only position 0 is announced to the RecyclerView.
		contactsAdapter.insertItem(0, item)
		contactsAdapter.notifyItemInserted(0)
	}

	override fun showItems(items: List<Item>) {
		// Appends to whatever the adapter already holds; showEmpty is the path that empties it.
		contactsAdapter.addItems(items)
		contactsAdapter.notifyDataSetChanged()
	}

	override fun showContent() {
		// Content and placeholder are exclusive: this shows the list and hides the empty view,
		// showPlaceholder does the reverse.
		ViewUtils.makeGone(emptyView)
		ViewUtils.makeVisible(contactsSwipeRefresh)
		contactsSwipeRefresh.isRefreshing = false
	}

	override fun removeContact(contact: Dialog2) {
		// Replaces the list entry that has the same id as the given contact
		val index: Int = contactsAdapter.items.indexOfFirst { item -> item is Dialog2 && item.id == contact.id }
		// Only the matched row is redrawn, via notifyItemChanged on the same index.
		contactsAdapter.setItem(index, contact)
		contactsAdapter.notifyItemChanged(index)
	}

	override fun showPlaceholder() {
		ViewUtils.makeVisible(emptyView)
		ViewUtils.makeGone(contactsSwipeRefresh)
		contactsSwipeRefresh.isRefreshing = false
	}

	override fun showEmptyState(online: Boolean) {
		// Despite the name, this only toggles the toolbar's offline label: hidden when online,
		// shown when offline.
		Timber.d("online: " + online)
		if (online) {
			ViewUtils.makeGone(toolbarOffline)
		} else {
			ViewUtils.makeVisible(toolbarOffline)
		}
	}

	override fun showSearchResultView(visible: Boolean) {
		if (visible) {
			ViewUtils.makeVisible(searchList)
			ViewUtils.makeVisible(searchClearBtn)
			ViewUtils.makeGone(contactsSwipeRefresh)
		} else {
			ViewUtils.makeGone(searchList)
			ViewUtils.makeGone(searchClearBtn)
			ViewUtils.makeVisible(contactsSwipeRefresh)
			// Closing search also resets it: keyboard down, query text cleared, focus dropped and
			// the progress bar hidden, so the next search starts blank.
			dismissKeyboard(searchEdit)
			searchEdit.text.clear()
			searchEdit.clearFocus()
			showSearchProgress(false)
		}
	}

	override fun showSearchProgress(visible: Boolean) {
		if (visible) {
			ViewUtils.makeVisible(searchProgress)
		} else {
			ViewUtils.makeGone(searchProgress)
		}
	}

	override fun showSearchResults(results: List<ContactDialog>) {
		// Each result set replaces the previous one entirely.
		searchAdapter.clear()
		searchAdapter.addItems(results)
		searchAdapter.notifyDataSetChanged()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_contact_list)

		toolbarProfile.setOnClickListener{
			startActivity(Intent(this, ProfileActivity::class.java))
		}

		toolbarQr.setOnClickListener{
			startActivity(Intent(this, QRScannerActivity::class.java))
		}

		contactsList.adapter = contactsAdapter
		contactsList.layoutManager = LinearLayoutManager(this)
		contactsList.addItemDecoration(AvatarDividerDecoration(this))
		// Tells RecyclerView that content changes do not resize the list view itself.
		contactsList.setHasFixedSize(true)

		contactsAdapter.setRequestListener { position ->
			val item = contactsAdapter.getItem(position) as MessageDialog
			if (item.isSelected) {
				showRequestDialog(item)
			} else {
				showCannotChatDialog()
			}
		}

		contactsAdapter.setDefaultListener { position ->
			val dialog = contactsAdapter.getItem(position) as LastMessageDialog
			openChat(dialog)
		}

		// Only showContent and showPlaceholder switch the refresh spinner off again.
		contactsSwipeRefresh.setOnRefreshListener {
			presenter?.getContactList(true)
		}

		searchList.adapter = searchAdapter
		searchList.layoutManager = LinearLayoutManager(this)
		searchList.addItemDecoration(AvatarDividerDecoration(this))
		searchList.setHasFixedSize(true)

		searchAdapter.setSearchListener { position ->
			val item = searchAdapter.getItem(position) as ContactDialog
			val dialog = ContactRequestDialog.newInstance(item.id, item.name, item.imageSmall)
			// Once the dialog reports a result, the presenter's showMessage gets the searched
			// user's id.
			dialog.setResultCallback {
				presenter?.showMessage(item.id)
			}
			dialog.show(supportFragmentManager, "contact")
		}

		// Search is started with Enter once at least 5 characters are typed
		searchEdit.setOnKeyListener { _, keyCode, event ->
			if ((event.action == KeyEvent.ACTION_DOWN) &&
			    (keyCode == KeyEvent.KEYCODE_ENTER) &&
			    (searchEdit.text.length >= 5)) {
				// The typed text goes to the presenter's showError; returning true consumes the
				// Enter key so the EditText does not also handle it.
				presenter?.showError(searchEdit.text.toString())
				dismissKeyboard(searchEdit)
				return@setOnKeyListener true
			}
			// Shorter queries and other keys fall through to normal EditText handling.
			return@setOnKeyListener false
		}

		searchClearBtn.setOnClickListener {
			showSearchResultView(false)
		}

		emptyBtn.setOnClickListener {
			shareApp()
		}

		// The profile-filling dialog appears on every onCreate while the preference still reports
		// a first run.
		if (PreferenceStore.INSTANCE.isFirstRun) {
			showFirstRunDialog()
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 666 is only a request code; onRequestPermissionsResult matches the same value to
			// react to the answer.
			ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 666)
		}
	}

	fun shareApp() {
		val sharingIntent = Intent(Intent.ACTION_SEND)
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.common_share_text))
		// Generic text type lets any app that accepts shared text appear in the chooser.
		sharingIntent.type = "text/*"
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.contacts_empty_btn)))
	}

	override fun onBackPressed() {
		// Leaving the screen with Back closes the web socket connection before the activity
		// finishes.
		WebSocketManager2.disconnect()
		DebugLog.INSTANCE.log(null)
		super.onBackPressed()
	}

	private fun showFirstRunDialog() {
		FillProfileDialog.newInstance()
			.show(supportFragmentManager, "firstRunDialog")
	}

	private fun showCannotChatDialog() {
		// An AlertDialog closes itself after a button click, so the positive button needs no
		// action of its own.
		AlertDialog.Builder(this)
			.setTitle("You cannot chat with this contact yet")
			.setMessage("Please wait for accepting your request")
			.setPositiveButton(R.string.common_ok, DismissListener)
			.show()
	}

	private fun openChat(dialog: LastMessageDialog) {
		val intent = Intent(this, ChatActivity::class.java)
		// The key "contactId" must match what ChatActivity reads.
		intent.putExtra("contactId", dialog.id)
		startActivity(intent)
	}

	private fun showRequestDialog(dialog: MessageDialog) {
		val requestDialog = ContactRequestDialog.newInstance(dialog.id, dialog.name, dialog.image)
		requestDialog.setResultCallback {
			// Unlike the search flow, a result here goes to the presenter's showInfo.
			presenter?.showInfo(dialog.id)
		}
		requestDialog.show(supportFragmentManager, "requestDialog")
	}

	class ContactsPresenterFactory: im.cryptogram.android.ui.base.PresenterFactory<ContactListView> {
		override fun createPresenter(): ContactsPresenter = ContactsPresenter()
	}

	/**
	 * Objects used as lazy initializers; each call of invoke builds a fresh adapter, and lazy
	 * calls it once per activity.
	 */
	private object ContactsAdapterFactory: Function0<ContactTabsAdapter> {
		override fun invoke(): ContactTabsAdapter = ContactTabsAdapter()
	}

	private object SearchAdapterFactory: Function0<SearchTabsAdapter>{
		override fun invoke(): SearchTabsAdapter = SearchTabsAdapter()
	}

	override fun onRequestPermissionsResult(requestCode: Int,
											permissions: Array<out String>,
											grantResults: IntArray) {
		when (requestCode) {
			666 -> {
				// Only a denial, or an empty result array from a cancelled request, shows the
				// error toast; a grant needs nothing further.
				if ((grantResults.size > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				} else {
					Toast.makeText(this, R.string.err_permission, Toast.LENGTH_LONG).show()
				}
			}
		}
	}

	/**
	 * Stateless click listener shared by every dialog that uses it; the dialog's own dismissal is
	 * enough.
	 */
	private object DismissListener : DialogInterface.OnClickListener {
		override fun onClick(dialog: DialogInterface?, which: Int) {

		}
	}
}
