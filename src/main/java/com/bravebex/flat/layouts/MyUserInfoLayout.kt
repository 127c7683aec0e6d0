/*
 * A custom Android view that shows the current user's profile and lets the user edit its
 * description in place. It is the view side of an MVP pair, with a presenter taken from the
 * injector. Each constructor inflates one layout and sends the keyboard Done action and the two
 * buttons to presenter callbacks. Editing swaps a TextView and an EditText, and the edit and done
 * buttons, by visibility, so activateDescriptionEditing and finishDescriptionEditing must stay
 * mirror images. disableDoneButton reads the EditText and passes its text back to the presenter.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.flat.presenters.MyUserInfoPresenter
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.views.MyUserInfoView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import io.michaelrocks.lightsaber.getInstance
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class MyUserInfoLayout : BaseMvpLayout<MyUserInfoView, MyUserInfoPresenter>, MyUserInfoView {
    override val baseView: MyUserInfoLayout
        get() = this

    private val layoutId: Int
        get() = R.layout.layout_my_user_info

    constructor(context: Context) : super(context) {
        // Inflating into this attaches the layout's children to this view, so every findViewById
        // call below, and in the other methods, only resolves after this line.
        View.inflate(context, layoutId, this)
        // For IME_ACTION_DONE the listener returns true, which consumes the action, so the
        // keyboard's Done key behaves like the done button; any other action returns false and
        // keeps its default handling.
        findViewById<EditText>(R.id.descriptionEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onDoneClick()
                    return true
                }
                return false
            }
        })

        findViewById<Button>(R.id.editDescriptionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onEditProfileClick()
            }
        })

        findViewById<Button>(R.id.doneButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onDoneClick()
            }
        })
    }

    /**
     * The three constructors repeat the same inflate and listener wiring, so any change to that
     * wiring must be made in all three or some inflation paths will lose it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, layoutId, this)
        findViewById<EditText>(R.id.descriptionEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onDoneClick()
                    return true
                }
                return false
            }
        })

        findViewById<Button>(R.id.editDescriptionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onEditProfileClick()
            }
        })

        findViewById<Button>(R.id.doneButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onDoneClick()
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, layoutId, this)
        findViewById<EditText>(R.id.descriptionEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onDoneClick()
                    return true
                }
                return false
            }
        })

        findViewById<Button>(R.id.editDescriptionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onEditProfileClick()
            }
        })

        findViewById<Button>(R.id.doneButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onDoneClick()
            }
        })
    }

    /**
     * The presenter is resolved from appInjector through Lightsaber's getInstance rather than
     * being constructed here.
     */
    override fun createPresenter(): MyUserInfoPresenter {
        return appInjector.getInstance(MyUserInfoPresenter::class)
    }

    override fun showProgress() {
        findViewById<MaterialProgressBar>(R.id.progressBar).setVisible(true)
    }

    override fun hideProgress() {
        findViewById<MaterialProgressBar>(R.id.progressBar).setVisible(false)
    }

    override fun setProfile(profile: ProfileItem?) {
        // With a null profile, only the avatar is reset to ic_profile and a short error toast is
        // shown; the username, count and description keep whatever they showed before.
        if (profile == null) {
            findViewById<ImageView>(R.id.avatarImageView).setImageResource(R.drawable.ic_profile)
            Toast.makeText(baseActivity, R.string.flat_loading_error_stub_message, Toast.LENGTH_SHORT).show()
        } else {
            // Picasso builds the avatar URL from the network configuration and the profile uid,
            // shows ic_profile until loading finishes, crops the image to a circle and fits it to
            // the ImageView's measured size.
            Picasso.with(context)
                    .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profile.uid))
                    .placeholder(R.drawable.ic_profile)
                    .transform(CropCircleTransformation())
                    .fit()
                    .into(findViewById<ImageView>(R.id.avatarImageView))
            findViewById<ImageView>(R.id.seashellImageView).setInvisible(!profile.isVoyager)
            findViewById<TextView>(R.id.usernameTextView).text = profile.username
            // String.format fills the resource pattern with connectionCount using the default
            // locale.
            findViewById<TextView>(R.id.connectionsCountTextView).text = String.format(context.getString(R.string.flat_connections_number), profile.connectionCount)
            findViewById<TextView>(R.id.descriptionTextView).text = profile.description
        }
    }

    override fun activateDescriptionEditing() {
        // The edit field starts from the text currently displayed, and selectAll makes the first
        // keystroke replace it.
        findViewById<EditText>(R.id.descriptionEditText).setText(findViewById<TextView>(R.id.descriptionTextView).text)
        findViewById<EditText>(R.id.descriptionEditText).selectAll()

        // INVISIBLE rather than GONE keeps each view's space reserved, so swapping the text and
        // edit views does not shift the layout.
        findViewById<TextView>(R.id.descriptionTextView).visibility = View.INVISIBLE
        findViewById<EditText>(R.id.descriptionEditText).visibility = View.VISIBLE
        findViewById<EditText>(R.id.descriptionEditText).requestFocus()

        // The safe cast means that if the service is not an InputMethodManager, the keyboard step
        // is skipped instead of throwing. It runs after requestFocus so the edit field already has
        // focus when it is passed to showSoftInput.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(findViewById<EditText>(R.id.descriptionEditText), 0)
        }
        findViewById<Button>(R.id.editDescriptionButton).visibility = View.INVISIBLE
        findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
        // The done button is re-enabled here because disableDoneButton leaves it disabled after
        // each submit.
        findViewById<Button>(R.id.doneButton).isEnabled = true
    }

    override fun finishDescriptionEditing(description: String) {
        // The displayed text comes from the argument, not from the EditText, which keeps its old
        // content until the next activateDescriptionEditing overwrites it.
        findViewById<TextView>(R.id.descriptionTextView).text = description
        findViewById<TextView>(R.id.descriptionTextView).visibility = View.VISIBLE
        findViewById<EditText>(R.id.descriptionEditText).visibility = View.INVISIBLE

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager != null) {
            // The keyboard is hidden using the EditText's window token before its focus is
            // cleared.
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.descriptionEditText).windowToken, 0)
        }
        findViewById<EditText>(R.id.descriptionEditText).clearFocus()
        findViewById<Button>(R.id.editDescriptionButton).visibility = View.VISIBLE
        findViewById<Button>(R.id.doneButton).visibility = View.INVISIBLE
    }

    override fun disableDoneButton() {
        // Disabling the button first blocks repeated submits while the presenter handles the text.
        // The EditText is read at this moment, so it sends whatever the user typed last.
        findViewById<Button>(R.id.doneButton).isEnabled = false
        baseActivity.hideKeyBoardIfOptions()
        presenter.onFinishEditingProfileDescription(findViewById<EditText>(R.id.descriptionEditText).text.toString())
    }
}
