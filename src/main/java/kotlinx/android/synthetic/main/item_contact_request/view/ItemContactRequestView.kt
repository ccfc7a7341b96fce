/*
 * Properties for a contact-request row's views, looked up by id on every access, with !! turning a
 * missing id into NullPointerException. Three names repeat the default row's properties in another
 * package, so callers import from the package that matches the inflated layout.
 */
package kotlinx.android.synthetic.main.item_contact_request.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import im.cryptogram.android.R

/**
 * The views of item_contact_request, looked up by id on the row's view.
 */
val View.contact_image: CircleImageView get() = findViewById<CircleImageView>(R.id.contact_image)!!

val View.contact_name: TextView get() = findViewById<TextView>(R.id.contact_name)!!

val View.contact_msg: TextView get() = findViewById<TextView>(R.id.contact_msg)!!

val View.contact_request_icon: ImageView get() = findViewById<ImageView>(R.id.contact_request_icon)!!

val View.contact_request_label: TextView get() = findViewById<TextView>(R.id.contact_request_label)!!
