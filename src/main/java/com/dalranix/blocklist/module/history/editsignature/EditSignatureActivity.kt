/*
 * Full-screen editor for a stored signature text that opens and closes with a circular reveal
 * centred on a point passed in by the caller. The activity loads any saved value into the field.
 * When the user presses Done with non-empty text, it hands the text to the presenter. The
 * presenter's onSignatureSaved callback then runs the same collapse-and-finish path as the back
 * button.
 */
package com.dalranix.blocklist.module.history.editsignature

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.constant.TransitionKeys
import com.dalranix.blocklist.common.extension.showKeyboard
import com.dalranix.blocklist.common.mvp.BaseMvpActivity
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.common.ui.circularReveal
import com.dalranix.blocklist.common.ui.revealOnLayout
import kotlinx.android.synthetic.main.activity_edit_signature.*

class EditSignatureActivity : BaseMvpActivity<EditSignatureContract.View, EditSignatureContract.Presenter>(), EditSignatureContract.View {

    private var whiteColor = 0
    private var blackColor = 0

    // Created with the activity, so createPresenter and getPresenter both return this same
    // instance.
    private var presenter: EditSignatureContract.Presenter = SignaturePresenter()

    override fun createPresenter(): EditSignatureContract.Presenter {
        return getPresenter()
    }

    protected fun getPresenter(): EditSignatureContract.Presenter {
        return presenter
    }

    // Centre of the reveal, read from the launching intent and -1 when the extra is absent;
    // onBackPressed reuses it so the collapse ends at the same point.
    private var revealX = -1
    private var revealY = -1

    companion object {

        /**
         * Callers pass the screen point the reveal grows from, carried as intent extras under the
         * TransitionKeys names.
         */
        fun start(context: Context, revealX: Int, revealY: Int) {
            context.startActivity(Intent(context, EditSignatureActivity::class.java)
                    .putExtra(TransitionKeys.revealXKey, revealX)
                    .putExtra(TransitionKeys.revealYKey, revealY))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the window enter animation so only the circular reveal is seen.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_edit_signature)
        initViews()

        revealX = intent.getIntExtra(TransitionKeys.revealXKey, -1)
        revealY = intent.getIntExtra(TransitionKeys.revealYKey, -1)
        // Only on a fresh start; after recreation with saved state the reveal and keyboard are not
        // replayed.
        if (savedInstanceState == null) {
            rootView.revealOnLayout(revealX, revealY, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The keyboard is shown only after the 400 ms reveal has ended.
                    this@EditSignatureActivity.showKeyboard(editText)
                }
            }, 400L)
        }
    }

    private fun initViews() {
        whiteColor = ContextCompat.getColor(this, R.color.colorWhite)
        blackColor = ContextCompat.getColor(this, R.color.colorBlack)

        // Tapping the root view closes the screen the same way as the back button.
        rootView.setOnClickListener { onBackPressed() }

        val signature = SharedPrefs.getString("signature")
        // A null stored value leaves the field empty; otherwise the cursor is placed at the end of
        // the loaded text.
        signature?.let {
            editText.setText(it)
            editText.setSelection(editText.text.length)
        }

        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action with non-empty text saves; every other case returns false,
                // so the text view falls back to its default action handling.
                return if (actionId == EditorInfo.IME_ACTION_DONE
                        && !TextUtils.isEmpty(editText.text)) {
                    getPresenter().saveSignature(editText.text.toString())
                    true
                } else false
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Also suppresses the window exit animation when the screen is left.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // Collapse the reveal, then close the screen
        rootView.circularReveal(revealX, revealY, false, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Kept invisible after the collapse so it is not drawn again while the activity
                // finishes.
                rootView.visibility = View.INVISIBLE
                finish()
            }
        })
    }

    // A successful save closes the screen through the same animated path as back.
    override fun onSignatureSaved(signature: String) {
        onBackPressed()
    }
}
