package com.dalranix.blocklist.module.editcategory

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.constant.TransitionKeys
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.extension.showKeyboard
import com.dalranix.blocklist.common.ui.circularReveal
import com.dalranix.blocklist.common.ui.revealOnLayout
import com.dalranix.blocklist.common.mvp.BaseMvpActivity
import com.dalranix.blocklist.module.category.TodoListActivity
import kotlinx.android.synthetic.main.activity_edit_category.*

class EditCategoryActivity : BaseMvpActivity<EditCategoryContract.View, EditCategoryContract.Presenter>(), EditCategoryContract.View {

    companion object {
        /**
         * The -1 defaults match the fallbacks onCreate uses when the extras are missing.
         */
        fun start(
            context: Context,
            revealX: Int = -1,
            revealY: Int = -1,
            category: Category? = null,
            navigateToNew: Boolean = false
        ) {
            val starter = Intent(context, EditCategoryActivity::class.java)
                .putExtra(TransitionKeys.revealXKey, revealX)
                .putExtra(TransitionKeys.revealYKey, revealY)
                .putExtra("category", category)
                .putExtra("navigatoToNew", navigateToNew)
            context.startActivity(starter)
        }
    }

    // createPresenter returns this same instance, so the activity can call presenter directly.
    protected open val presenter: EditCategoryContract.Presenter = EditCategoryPresenter()

    override fun createPresenter(): EditCategoryContract.Presenter = presenter

    var category: Category? = null
    private var navigateToNew = false

    private var whiteColor = 0
    private var blackColor = 0
    private var revealX = -1
    private var revealY = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turns off the window animation so the circular reveal is the only entry transition.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_edit_category)

        revealX = intent.getIntExtra(TransitionKeys.revealXKey, -1)
        revealY = intent.getIntExtra(TransitionKeys.revealYKey, -1)

        category = intent.getSerializableExtra("category") as Category?

        navigateToNew = intent.getBooleanExtra("navigatoToNew", false)

        initViews()

        // The reveal and keyboard run only on first creation, not after a recreation.
        if (savedInstanceState == null) {
            rootView.revealOnLayout(revealX, revealY, object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    this@EditCategoryActivity.showKeyboard(editCategoryET)
                }
            }, 400)
        }
    }

    private fun initViews() {
        whiteColor = ContextCompat.getColor(this, R.color.colorWhite)
        blackColor = ContextCompat.getColor(this, R.color.colorBlack)

        // Tapping the root outside the field acts as back.
        rootView.setOnClickListener { onBackPressed() }

        category?.let {
            editCategoryET.setText(it.name)
            // Puts the cursor after the existing name.
            editCategoryET.setSelection(editCategoryET.text.length)
            editCategoryET.setHint(R.string.hint_enter_category_name)
        }

        editCategoryET.setOnEditorActionListener { _, actionID, _ ->

            if (actionID == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(editCategoryET.text)) {

                // A new Category is made only when none was passed in; otherwise the passed object
                // is renamed in place.
                if (category == null) {
                    category = Category()
                }

                category?.let {
                    it.name = editCategoryET.text.toString()
                    presenter.saveCategory(it)
                }

                // Consumes the done action; any other action falls through to default handling.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        rootView.circularReveal(revealX, revealY, false, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // Keeps the collapsed view hidden until finish takes effect.
                rootView.visibility = View.INVISIBLE
                finish()
            }

        })
    }

    override fun close() {
        if (navigateToNew) {
            // The done handler sets category before saveCategory leads to close.
            TodoListActivity.start(category!!, this)
            finish()
        } else {
            onBackPressed()
        }
    }

}
